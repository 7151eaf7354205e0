/* A stand-in for the SDK's native core (not the real one): BugoSDK's native methods with fixed answers. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_netease_bugo_sdk_core_BugoSDK_nativeSetContext(JNIEnv *env, jobject self,
        jobject context, jobject assets, jstring appID, jstring appKey) {
}

JNIEXPORT jstring JNICALL Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT jint JNICALL Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetBaelineCode(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_netease_bugo_sdk_core_BugoSDK_nativeGetResourceVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "1.0.0");
}
