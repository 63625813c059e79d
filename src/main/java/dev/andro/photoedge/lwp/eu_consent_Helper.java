package dev.andro.photoedge.lwp;

/**
 * Ad ids and keys, filled by FireBaseInitializeApp from the native library, and the name of the
 * wallpaper settings file.
 */
public class eu_consent_Helper {

    /**
     * The wallpaper settings file. It is named after the package, so the "newimage" flag that
     * SetBackgroundActivity.generateBitmap writes there reaches the preview and the wallpaper.
     */
    public static String share_pref_key = "dev.andro.photoedge.lwp";

    /**
     * These start empty and are set at runtime by FireBaseInitializeApp, so read them only after
     * it has run.
     */
    public static String admob_pub_id = "";
    public static String admob_app_id = "";
    public static String admob_banner_ad_unit = "";
    public static String admob_interstial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String MERCHANT_ID = "";
    public static String Inapp_PublicKey = "";
    public static String firebase_key = "";
    public static String fb_native_banner_id = "";
    public static String fb_native_id = "";
    public static String fb_interstitial_id = "";
}
