/* Stand-in native library "native-lib": it gives placeholder ids only, none real and none
 * decoded from anything, in the "::"-separated form FireBaseInitializeApp splits. */
#include <jni.h>

/* 8 fields: pub id, app id, banner unit, interstitial unit, native unit, merchant id,
 * in-app public key, firebase key. */
JNIEXPORT jstring JNICALL
Java_dev_andro_photoedge_lwp_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env,
        "placeholder-pub::placeholder-app::placeholder-banner::placeholder-interstitial::"
        "placeholder-native::placeholder-merchant::placeholder-inapp-key::placeholder-firebase-key");
}

/* 3 fields: native banner id, native id, interstitial id. */
JNIEXPORT jstring JNICALL
Java_dev_andro_photoedge_lwp_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env,
        "placeholder-fb-native-banner::placeholder-fb-native::placeholder-fb-interstitial");
}
