/*
 * Stand-in for the device's native library wlt_property (com.mireren.service.property), with only
 * the native the built code calls: WltGetProperty answers from the same property file as the
 * deadbeef shell stand-in, $DEVICE_DIR/build.prop (NAME=value lines), and is empty when unset.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_mireren_service_property_WltGetProperty(JNIEnv *env, jclass cls, jstring key)
{
    char path[4096], line[4096], value[4096] = "";
    const char *dir = getenv("DEVICE_DIR");
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    size_t len = strlen(name);
    snprintf(path, sizeof path, "%s/build.prop", dir ? dir : "target/device");
    FILE *props = fopen(path, "r");
    while (props && fgets(line, sizeof line, props)) {
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, name, len) == 0 && line[len] == '=') {
            strcpy(value, line + len + 1);
        }
    }
    if (props) {
        fclose(props);
    }
    (*env)->ReleaseStringUTFChars(env, key, name);
    return (*env)->NewStringUTF(env, value);
}
