#include <jni.h>

/* The app's fixed secrets: a 64-byte Realm encryption key and the preferences password. */
static const char realm_pass[65] = "9dwcX766N42uqxJi3MlKAjkOt8l9nKQV6RsVxyvGr9jMhIWVtiNEozxntquyaWq9";
static const char pref_pass[] = "AYQnjSYbvIhRIln4w2T";

JNIEXPORT jbyteArray JNICALL
Java_com_evvero_shat_internal_ShatLib_getRealmPass(JNIEnv *env, jobject thiz) {
    jbyteArray key = (*env)->NewByteArray(env, 64);
    (*env)->SetByteArrayRegion(env, key, 0, 64, (const jbyte *) realm_pass);
    return key;
}

JNIEXPORT jstring JNICALL
Java_com_evvero_shat_internal_ShatLib_getPrefPass(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, pref_pass);
}
