/*
 * Stand-in for the device's native library A10_fileDecrypt (com.wanglu.fileupgrade.Myclass). The
 * decryption of protected .tlw packages stays in force: this stand-in decrypts nothing, writes no
 * file and returns no file name.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_wanglu_fileupgrade_Myclass_decrypt(JNIEnv *env, jclass cls, jstring input, jstring output)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_wanglu_fileupgrade_Myclass_GetVersion(JNIEnv *env, jclass cls, jstring version, jstring input)
{
    return NULL;
}
