package dev.andro.photoedge.lwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;
import com.valdesekamdem.library.mdtoast.MDToast;

/**
 * Network check, toasts and the ad consent question shared by the screens.
 */
public class eu_consent_Class {

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null. A missing manager counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowSuccessToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_SUCCESS).show();
    }

    public static void ShowErrorToast(Context context, String msg) {
        MDToast.makeText(context, msg, MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
    }

    /**
     * The consent server can't be reached from here, so the user is asked on the given activity
     * whether ads may be personalised. Either answer stores the choice, and a refusal asks for
     * non-personalised ads from then on.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // The dialog can't be cancelled, so it closes only through Yes or No, and each of them
        // stores a choice.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("May ads be personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes means personalised ads, so the non-personalised flag is false.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No means non-personalised ads from now on.
                        SaveConsent(true);
                    }
                })
                .show();
    }

    /**
     * Both keys are written together. ADS_CONSENT_SET records that a choice was made, whichever it
     * was, so the question is not asked again.
     */
    private static void SaveConsent(boolean nonPersonalized) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalized);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }
}
