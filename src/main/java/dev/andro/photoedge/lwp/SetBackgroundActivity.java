/*
 * Lets the user pick an image through a system chooser, crop it with uCrop, and store the result
 * as the background in bg.png in internal storage. onCreate creates two folders on external
 * storage and ties a switch to the "enableimage" preference. A chosen image opens a dialog
 * offering a fixed 1:2 crop or a free crop. The uCrop result goes through generateBitmap, which
 * scales the image to the screen, writes it and raises preference flags. Each onResume also
 * decides, from FastSave flags, consent and connectivity, whether to load a native ad or hide the
 * ad area; onDestroy releases the last ad held.
 */
package dev.andro.photoedge.lwp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class SetBackgroundActivity extends AppCompatActivity {
    RelativeLayout layout_selectbg;
    SwitchCompat switchImage;
    SharedPreferences pref;
    /**
     * Both folders are reset by MakeDirectory on every onCreate; only destination_crop is used
     * here, as the folder uCrop writes its output into.
     */
    public static File destination_crop, destination_camera;
    Dialog optionDialog;
    RelativeLayout rel_freecrop, rel_ratio;

    /**
     * Holds the intended output path of the latest crop; it is written before uCrop starts, so it
     * is set even when the user then cancels the crop.
     */
    public static String cropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_background);
        // Runs before any listener is attached, so destination_crop is already set when a crop
        // output Uri is built from it.
        MakeDirectory();
        pref = getSharedPreferences(eu_consent_Helper.share_pref_key, MODE_PRIVATE);
        switchImage = findViewById(R.id.switchImage);
        layout_selectbg = findViewById(R.id.layout_selectbg);
        // The stored value, or false if none was ever saved, sets the switch before the listener
        // is attached, so restoring it writes nothing back.
        switchImage.setChecked(this.pref.getBoolean("enableimage", false));
        switchImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once with apply, which writes in the background without
                // blocking the UI.
                if (isChecked) {
                    pref.edit().putBoolean("enableimage", true).apply();
                } else {
                    pref.edit().putBoolean("enableimage", false).apply();
                }
            }
        });
        layout_selectbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction("android.intent.action.GET_CONTENT");
                // Request code 101 must match the check at the top of onActivityResult, or the
                // picked image would never reach the crop dialog.
                SetBackgroundActivity.this.startActivityForResult(Intent.createChooser(i, "Select image"), 101);
            }
        });
    }

    private void MakeDirectory() {
        // The folder name starts with a dot, which hides it from listings that skip dot-files;
        // each folder is created only when it does not exist yet.
        SetBackgroundActivity.destination_crop = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Crop Folder");
        if (!destination_crop.exists()) {
            destination_crop.mkdirs();
        }
        SetBackgroundActivity.destination_camera = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Camera Folder");
        if (!destination_camera.exists()) {
            destination_camera.mkdirs();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 101 is the request code of the image chooser started from layout_selectbg. The data
        // intent is captured by both click listeners below, so its Uri is read only when the user
        // picks a crop mode.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // A new dialog is built for each chooser result, and the fields for it and its two
            // options are overwritten each time.
            optionDialog = new Dialog(this);
            optionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionDialog.setContentView(R.layout.cropoption_dialog);
            rel_ratio = optionDialog.findViewById(R.id.rel_ratio);
            rel_freecrop = optionDialog.findViewById(R.id.rel_freecrop);
            rel_ratio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri imageUri = data.getData();
                    // The file name is the current time in milliseconds, so a time of
                    // 1234567890123 gives 1234567890123.png and two crops in different
                    // milliseconds never share a name.
                    String filename = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png";
                    SetBackgroundActivity.cropPath = SetBackgroundActivity.destination_crop + "/" + filename;
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(false);
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));
                    // The 1:2 ratio fixes the crop box at twice as tall as wide, and the output is
                    // capped at the display size from the display metrics, for example 1080 by
                    // 2160 pixels.
                    UCrop.of(imageUri, Uri.fromFile(new File(SetBackgroundActivity.destination_crop, filename))).withAspectRatio(1.0F, 2.0F).withMaxResultSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels).withOptions(options).start(SetBackgroundActivity.this);
                    // The dialog is dismissed only after uCrop has been started, so its result
                    // returns to this activity as REQUEST_CROP.
                    optionDialog.dismiss();
                }
            });
            rel_freecrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri imageUri = data.getData();
                    String filename = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".png";
                    SetBackgroundActivity.cropPath = SetBackgroundActivity.destination_crop + "/" + filename;
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(true);
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));
                    // This path differs from the ratio crop in that withAspectRatio is left out and
                    // the box may be resized freely, so it can take any shape.
                    UCrop.of(imageUri, Uri.fromFile(new File(SetBackgroundActivity.destination_crop, filename))).withMaxResultSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels).withOptions(options).start(SetBackgroundActivity.this);
                    optionDialog.dismiss();
                }
            });
            optionDialog.show();
        }
        // This check is separate from the chooser check rather than an else branch. A UCrop result
        // with RESULT_OK stores the cropped image as the background; once it is written, the flag
        // is raised and the success toast shown.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP && generateBitmap(UCrop.getOutput(data),this)) {
            // This flag is written to the settings file under the package-name key. The "newimage"
            // flag goes to the same file, since share_pref_key is the package name.
            pref.edit().putBoolean("dev.andro.photoedge.lwp", true).apply();
            // The toast appears only when generateBitmap returned true; a failed read or write
            // ends with no message.
            eu_consent_Class.ShowSuccessToast(SetBackgroundActivity.this,"Set Background Successfully!");
        }
    }

    @SuppressLint({"NewApi"})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean generateBitmap(Uri imageUri, Context context) {
        // The background is always written to the same bg.png in internal storage, so each new
        // image replaces the previous one. Returns whether it was written.
        File file = new File(context.getFilesDir() + File.separator + "bg.png");
        // The bitmap stays null if the stream cannot be opened or the data cannot be decoded, and
        // saved then stays false, so the method returns false.
        Bitmap openBitmapFile = null;
        boolean saved = false;
        // The try-with-resources block closes the input stream whether or not decoding succeeds.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            openBitmapFile = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
        int width = size.x;
        int height = size.y;
        if (openBitmapFile != null) {
            // Scale down to the screen size only when the image is larger than the display
            Bitmap thumbnail = width < openBitmapFile.getWidth() || height < openBitmapFile.getHeight() ? ThumbnailUtils.extractThumbnail(openBitmapFile, width, height) : openBitmapFile;
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect; compress returns
                // false if the bitmap cannot be written.
                saved = thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The "newimage" flag is set only after compress has written bg.png, so a reader
                // sees it only once the file is there.
                if (saved) {
                    context.getSharedPreferences(eu_consent_Helper.share_pref_key, Context.MODE_PRIVATE).edit().putBoolean("newimage", true).apply();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * This static reference is set on each resume, passed to the consent process, and cleared in
     * onDestroy.
     */
    public static Activity activity;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The switch is read again on every resume so it matches the stored value after the
            // user returns.
            switchImage.setChecked(this.pref.getBoolean("enableimage", false));

            activity = SetBackgroundActivity.this;
            // The ad decision runs on every resume, so a change in consent, connectivity or ad
            // removal takes effect on the next return to the screen.
            AdMobConsent();

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Ads removed or no connection both hide the ad area; an EEA user whose consent is not yet set
     * is sent to the consent process and nothing is loaded now; every other case goes on to
     * AdsProcess.
     */
    private void AdMobConsent(){

        if(FastSave.getInstance().getBoolean("REMOVE_ADS",false) == false){

            if(eu_consent_Class.isOnline(SetBackgroundActivity.this) == true){

                if(FastSave.getInstance().getBoolean("EEA_USER",false) == true){
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false) == true){
                        AdsProcess();
                    }
                    else {
                        eu_consent_Class.DoConsentProcess(SetBackgroundActivity.this, activity);
                    }
                }
                else{
                    AdsProcess();
                }

            }
            else{
                HideViews();
            }

        }
        else{
            HideViews();
        }

    }

    /**
     * The ad loads only when the GOOGLE_PLAY_STORE_USERS_ONLY flag is true; otherwise the ad area
     * is hidden.
     */
    private void AdsProcess(){
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false) == true){
            LoadUnifiedNativeAd();

        }
        else{
            HideViews();
        }

    }

    private void HideViews(){
        // The view is looked up each time rather than kept from onCreate, and the whole ad area is
        // removed from the layout with GONE.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

    }

    private void LoadUnifiedNativeAd(){

        // The loader is bound to this activity and to the native ad unit id kept in
        // eu_consent_Helper.
        AdLoader.Builder builder = new AdLoader.Builder(SetBackgroundActivity.this,
                eu_consent_Helper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad gets a freshly inflated view, which replaces whatever
                // native_ad_layout held before.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start with sound on, since muting at start is turned off.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; the ad area stays visible with whatever it held
                // before.
                Log.e("Unified Native:","Failed to load native ad!");

            }
        }).build();

        // "npa" = "1" requests non-personalized ads
        Bundle bundle = new Bundle();
        bundle.putString("npa","1");
        // The bundle is always built but attached only when the non-personalized flag is true;
        // otherwise a plain request is sent.
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false) == true){
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class,bundle)
                    .build();
        }
        else{
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);

    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // The ad is kept in a field so that onDestroy can call destroy on it; an ad replaced by
        // a newer one is destroyed here.
        if (unified_native_ad != null) {
            // The earlier ad is destroyed before its reference is replaced.
            unified_native_ad.destroy();
        }
        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();

        // The video callback only calls the default onVideoEnd and adds no behaviour of its own.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View headline_view = adView.findViewById(R.id.ad_headline);
        View short_desc_view = adView.findViewById(R.id.ad_body);
        View rating_bar = adView.findViewById(R.id.ad_stars);
        View store_view = adView.findViewById(R.id.ad_store);
        View price_view = adView.findViewById(R.id.ad_price);
        View advertiser_view = adView.findViewById(R.id.ad_advertiser);
        View icon_view = adView.findViewById(R.id.ad_app_icon);
        View call_to_action = adView.findViewById(R.id.ad_call_to_action);

        // Each asset view is registered with the ad view so the SDK can tie the views on screen to
        // the ad's assets and track clicks on them.
        adView.setHeadlineView(headline_view);
        adView.setBodyView(short_desc_view);
        adView.setStarRatingView(rating_bar);
        adView.setStoreView(store_view);
        adView.setPriceView(price_view);
        adView.setAdvertiserView(advertiser_view);
        adView.setIconView(icon_view);
        adView.setCallToActionView(call_to_action);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        ImageView mainImage = adView.findViewById(R.id.ad_image);
        // The static image view is hidden, leaving the MediaView to show the ad's main image or
        // video.
        mainImage.setVisibility(View.GONE);

        ((TextView) headline_view).setText(nativeAd.getHeadline());
        ((TextView) short_desc_view).setText(nativeAd.getBody());
        ((Button) call_to_action).setText(nativeAd.getCallToAction());

        // A missing icon collapses its view with GONE, while the fields below use INVISIBLE, which
        // keeps their space in the layout.
        if (nativeAd.getIcon() == null) {
            icon_view.setVisibility(View.GONE);
        } else {
            ((ImageView) icon_view).setImageDrawable(nativeAd.getIcon().getDrawable());
            icon_view.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            price_view.setVisibility(View.INVISIBLE);
        } else {
            price_view.setVisibility(View.VISIBLE);
            ((TextView) price_view).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            store_view.setVisibility(View.INVISIBLE);
        } else {
            store_view.setVisibility(View.VISIBLE);
            ((TextView) store_view).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            rating_bar.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) rating_bar).setRating(nativeAd.getStarRating().floatValue());
            rating_bar.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            advertiser_view.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiser_view).setText(nativeAd.getAdvertiser());
            advertiser_view.setVisibility(View.VISIBLE);
        }

        // These visibility settings run after the null checks above: the body always shows, and
        // store and price are hidden whatever those checks set.
        short_desc_view.setVisibility(View.VISIBLE);
        store_view.setVisibility(View.GONE);
        price_view.setVisibility(View.GONE);

        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; BackScreen then calls finish again
        // and replaces the exit animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        finish();
        // Passing 0 for both animations removes the transition when the screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from holding on to this activity after it is
        // destroyed.
        activity = null;
        // The ad is null here if none was ever loaded, as when ads are removed, the device is
        // offline or consent is pending.
        if (unified_native_ad != null) {
            Log.e("Destroy :","Native Ad destroyed...");
            unified_native_ad.destroy();
        }

    }
}
