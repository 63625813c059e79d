package dev.andro.photoedge.lwp;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {

    private static FireBaseInitializeApp fire_base_app;

    static {
        // The static block loads the native library when the class loads, before onCreate, so the
        // native methods below can be called there.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() returns this object for the rest of start-up and afterwards.
        fire_base_app = this;
        MobileAds.initialize(getApplicationContext(), getApplicationContext().getResources().getString(R.string.admob_app_id));
        FastSave.init(getApplicationContext());

        //This boolean is for showing ads only if user installed app from google play store.
        boolean GOOGLE_PLAY_STORE_USERS_ONLY = verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", GOOGLE_PLAY_STORE_USERS_ONLY);

        //Ad ids and keys come from the native library, separated by "::".
        String str_ad_ids = StringADMobCode();
        // The string must hold at least eight "::"-separated fields, or the indexing below throws
        // and stops the app from starting.
        String[] str_arr = str_ad_ids.split("::");
        eu_consent_Helper.admob_pub_id = str_arr[0];
        eu_consent_Helper.admob_app_id = str_arr[1];
        eu_consent_Helper.admob_banner_ad_unit = str_arr[2];
        eu_consent_Helper.admob_interstial_ad_id = str_arr[3];
        eu_consent_Helper.ad_mob_native_ad_id = str_arr[4];
        eu_consent_Helper.MERCHANT_ID = str_arr[5];
        eu_consent_Helper.Inapp_PublicKey = str_arr[6];
        eu_consent_Helper.firebase_key = str_arr[7];

        String str_ad_FB_ids = StringFBCode();
        // The string must hold at least three "::"-separated fields for the indexing below.
        String[] str_fb_arr = str_ad_FB_ids.split("::");
        eu_consent_Helper.fb_native_banner_id=str_fb_arr[0];
        eu_consent_Helper.fb_native_id=str_fb_arr[1];
        eu_consent_Helper.fb_interstitial_id=str_fb_arr[2];


    }

    /**
     * Returns false when the installer is unknown (null), as with sideloaded installs, or when it
     * is not one of the two listed packages.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in the secondary dex files
        // are reachable once start-up code runs.
        MultiDex.install(this);
    }

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    public native String StringADMobCode();
    public native String StringFBCode();
}
