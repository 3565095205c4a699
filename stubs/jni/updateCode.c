/*
 * Stand-in for the device's native library updateCode (com.mireren.update.code.ZipCode). The real
 * one derives the password of an update zip from the board it runs on; this machine is not such a
 * board, so it answers "NotOurBoard" for every input and the board check stays in force.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_mireren_update_code_ZipCode_UpdateCode(JNIEnv *env, jclass cls, jbyteArray input)
{
    return (*env)->NewStringUTF(env, "NotOurBoard");
}
