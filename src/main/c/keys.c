/*
 * Stand-in for the app's native "keys" library, which is not part of this repository.
 * It holds no address of the real web service: each URL is built from the base address of the
 * web service stand-in (stubs/ws) given in the MARPHARMA_WS environment variable, and already
 * carries a query string, since the callers append "&name=value" pairs.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring url(JNIEnv *env, const char *path) {
    const char *base = getenv("MARPHARMA_WS");
    char buffer[512];
    snprintf(buffer, sizeof buffer, "%s/%s?v=1", base ? base : "http://localhost:8089", path);
    return (*env)->NewStringUTF(env, buffer);
}

JNIEXPORT jstring JNICALL Java_com_apps_marpharma_Home_getCitiesUrl(JNIEnv *env, jobject self) {
    return url(env, "cities");
}

JNIEXPORT jstring JNICALL Java_com_apps_marpharma_Home_getDrugsUrl(JNIEnv *env, jobject self) {
    return url(env, "drugs");
}

JNIEXPORT jstring JNICALL Java_com_apps_marpharma_CitiesList_getPharmaciesUrl(JNIEnv *env, jobject self) {
    return url(env, "pharmacies");
}

JNIEXPORT jstring JNICALL Java_com_apps_marpharma_AroundPharmaciesMap_getAroundPharmaciesUrl(JNIEnv *env, jobject self) {
    return url(env, "around");
}
