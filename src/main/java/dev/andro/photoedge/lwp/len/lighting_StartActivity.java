/*
 * Shows the start screen of an edge-lighting feature with two buttons: one switches a background
 * service on or off, the other moves on to NextActivity, and both first need the
 * draw-over-other-apps permission on Android M and later. Missing permission routes through a
 * dialog and the system overlay settings screen, and onActivityResult picks up the same action by
 * request code (101 for the toggle, 100 for the next screen). The on/off state lives in the
 * Preferences Stop flag, and the static OnOffButton mirrors it into an image and a
 * servicecompleteoff value. On each resume an ad pipeline gated by FastSave flags may load a
 * native ad and an interstitial. Leaving the screen, by back or by the next button, shows the
 * interstitial first when one is loaded and finishes the move in BackScreen once it closes.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valdesekamdem.library.mdtoast.MDToast;

import dev.andro.photoedge.lwp.R;
import dev.andro.photoedge.lwp.eu_consent_Class;
import dev.andro.photoedge.lwp.eu_consent_Helper;

    /**
     * Several fields are static, so OnOffButton can be called without an instance, but it reads
     * serviceonoffimage, which only onCreate assigns; calling it before any instance has run
     * onCreate would dereference null.
     */
    public class lighting_StartActivity extends AppCompatActivity {

        public static ImageView serviceonoffimage;
        public static Preferences preferences;
        String savedMarker;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set before the findViewById calls below, or they return null.
            setContentView(R.layout.activity_lightingstart);
            preferences=new Preferences(this);
            // One push animation is shared by both buttons and replays on each click before the
            // action runs.
            objAnimation = AnimationUtils.loadAnimation(lighting_StartActivity.this, R.anim.button_push);

            serviceOnoff = findViewById(R.id.serviceOnoff);
            setlight= findViewById(R.id.setlight);
            serviceonoffimage = findViewById(R.id.serviceonoffimage);
            serviceOnoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    startservice();
                }

            });


            setlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    startSetLight();

                }

            });


            // "MyPref"/"key_name" acts as a first-run marker: it is null until it is written with
            // "hello" below, so savedMarker is empty only on the very first launch after install or
            // data clear.
            SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            if(prefs.getString("key_name",null)!=null) {
                savedMarker=prefs.getString("key_name", null);
            }
            else {
                savedMarker="";
            }



            // The marker is written on every launch, after the read above, so only the first
            // launch sees the empty value; commit writes synchronously, so the value is stored
            // before the next launch.
            SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs2.edit();
            editor2.putString("key_name","hello");
            editor2.commit();

            Log.d("xy", savedMarker + "");
            // First launch: write the default lighting settings
            if(savedMarker.equals(""))
            {
                // Defaults for first launch: tab 1, duration 15, speed 400, thickness 35, red
                // tint, 10 for each corner, tone 0 and markall 0.
                preferences.setIndexTab(1);
                preferences.setduration(15);
                preferences.setspeed(400);
                preferences.setthickness(35);
                preferences.setframetintcolor(Color.RED);
                preferences.setSingle(false);
                preferences.setCtopleft(10);
                preferences.setCtopright(10);
                preferences.setCbottomleft(10);
                preferences.setCbottomright(10);
                // Stop true means the service starts in the off state, so the OnOffButton call
                // below shows service_off and stores servicecompleteoff 0.
                preferences.setStop(true);
                preferences.settonenumber(0);
                preferences.setmarkall(0);

            }
            else
            {
                savedMarker.equals("hello");
            }
            // After the first-run defaults, so the image follows the stored Stop flag.
            OnOffButton(lighting_StartActivity.this);
        }

        /**
         * Flips the service between on and off using the stored Stop flag. Trace: Stop true (off)
         * calls stopSV, sets Stop false, calls startSV and shows service_on; Stop false sets Stop
         * true, calls stopSV and shows service_off. OnOffButton runs last in both branches so the
         * image reads the flag already written.
         */
        public void toggleService()
        {

            if (preferences.getStop() == true) {
                preferences.setStop(true);
                Utils.stopSV(this);
                preferences.setStop(false);
                Utils.startSV(this);
                OnOffButton(lighting_StartActivity.this);
            }
            else {
                preferences.setStop(true);
                Utils.stopSV(this);
                OnOffButton(lighting_StartActivity.this);
            }

        }


        /**
         * Overlay permission gate for the on/off button: below API 23 it is granted at install and
         * Settings.canDrawOverlays does not exist, so the toggle runs at once; on API 23 and later
         * it runs only if the permission is already held, otherwise the explanation dialog opens.
         */
        public void startservice() {

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                toggleService();
            }
            else
            {
                if (Settings.canDrawOverlays(this))
                {
                    toggleService();
                } else
                {
                    opendialog();
                }
            }
        }


        /**
         * Request code 101 makes onActivityResult resume with toggleService once the user returns
         * from the overlay settings screen.
         */
        public void opendialog() {
            // The dialog gives the user the choice before leaving the app: the no button just
            // dismisses it and the service state stays unchanged.
            final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
            dialog.setContentView(R.layout.permission_dialog);

            final Button continue_btn = dialog.findViewById(R.id.continue_btn);
            final Button no_btn = dialog.findViewById(R.id.no_btn);

            no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            continue_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The package URI opens the overlay permission page for this app itself, not
                    // the list of all apps.
                    Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + lighting_StartActivity.this.getPackageName()));
                    startActivityForResult(in, 101);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        /**
         * Mirror of opendialog for the next-screen button; it uses the same layout and differs
         * only in request code 100, which onActivityResult maps to NextScreen instead of
         * toggleService.
         */
        public void opendialogforsetting() {
            final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
            dialog.setContentView(R.layout.permission_dialog);

            final Button continue_btn = dialog.findViewById(R.id.continue_btn);
            final Button no_btn = dialog.findViewById(R.id.no_btn);

            no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            continue_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + lighting_StartActivity.this.getPackageName()));
                    startActivityForResult(in, 100);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }



        Animation objAnimation;

        RelativeLayout serviceOnoff,setlight;

        /**
         * Static, so callers holding only an Activity can refresh the button. It rebuilds the
         * static preferences from the passed activity and maps Stop true to the off image with
         * servicecompleteoff 0, and Stop false to the on image with 1.
         */
        public static void OnOffButton(Activity activity) {
            preferences=new Preferences(activity);
            if (preferences.getStop()==true) {
                serviceonoffimage.setImageResource(R.drawable.service_off);
                preferences.setservicecompleteoff(0);
            }
            else {
                serviceonoffimage.setImageResource(R.drawable.service_on);
                preferences.setservicecompleteoff(1);
            }
        }
        /**
         * Same permission gate as startservice, but it leads to NextScreen and uses request code
         * 100.
         */
        public void startSetLight() {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NextScreen();
            }
            else
            {
                if (Settings.canDrawOverlays(this)) {
                    NextScreen();
                }

                else {
                    opendialogforsetting();
                }
            }



        }

        /**
         * Request codes 100 and 101 are only sent from the API 23 and later branches, which
         * matches the RequiresApi annotation. Permission is checked again on return because the
         * user may have left the settings page without turning it on; then a toast appears and
         * nothing else happens.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode == 101) {
                if (Settings.canDrawOverlays(this)) {
                    toggleService();

                }
                else {
                    MDToast.makeText(this, "You must Give Permission To Go Further.", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                }
            }
            else if (requestCode == 100) {
                if (Settings.canDrawOverlays(this)) {
                    NextScreen();
                }
                else {
                    MDToast.makeText(this, "You must Give Permission To Go Further.", MDToast.LENGTH_SHORT, MDToast.TYPE_INFO).show();
                }
            }
        }
        /**
         * Chooses where BackScreen goes: 0 (the int default, set by back) finishes this screen, 1
         * (set by NextScreen) opens NextActivity; the value must be set before any path that can
         * reach BackScreen.
         */
        int OnNextClick;

        private void NextScreen() {
            // Set before the ad check, because BackScreen may run later from the interstitial's
            // onAdClosed and reads this field at that time.
            OnNextClick = 1;
            if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                BackScreen();
            } else {
                ShowInterstitialAd();
            }
        }

        /**
         * Static handle to the current instance, passed to the consent flow; set on resume and
         * cleared in onDestroy.
         */
        public static Activity activity;

        @Override
        public void onResume() {
            try {
                super.onResume();
                // Assigned before AdMobConsent because DoConsentProcess receives this field as its
                // second argument.
                activity = this;
                AdMobConsent();
            } catch (Exception e) {
                e.toString();
            }
        }

        /**
         * Decision order: REMOVE_ADS hides the ad area; offline also hides it; an EEA user without
         * ADS_CONSENT_SET goes to the consent flow; an EEA user with consent, or any non-EEA user,
         * goes on to AdsProcess. Runs on every resume, so a change to these flags takes effect
         * when the screen comes back.
         */
        private void AdMobConsent() {
            if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                HideViews();
            } else {
                if (eu_consent_Class.isOnline(this)) {
                    if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                        if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            AdsProcess();
                        } else {
                            eu_consent_Class.DoConsentProcess(this, activity);
                        }
                    } else {
                        AdsProcess();
                    }
                } else {
                    HideViews();
                }
            }
        }

        private void AdsProcess() {
            // Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the ad area is
            // hidden and admob_interstitial stays null, so ShowInterstitialAd falls through to
            // BackScreen.
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                LoadAd();
            } else {
                HideViews();
            }
        }

        private void HideViews() {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }


        InterstitialAd admob_interstitial;
        AdRequest interstitial_adRequest;

        private void LoadAd() {
            try {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                // The extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is set;
                // otherwise a plain request is built. LoadUnifiedNativeAd repeats the same choice
                // for its own request.
                if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                    interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                } else {
                    interstitial_adRequest = new AdRequest.Builder().build();
                }

                rel_native_ad = findViewById(R.id.ad_layout);
                // The ad area is made visible before loading, because HideViews may have set it
                // GONE on an earlier resume.
                rel_native_ad.setVisibility(View.VISIBLE);
                LoadUnifiedNativeAd();

                // A new interstitial is created on each call, that is on each resume that reaches
                // here, replacing any earlier one.
                admob_interstitial = new InterstitialAd(this);
                admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
                admob_interstitial.loadAd(interstitial_adRequest);
                admob_interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Closing the interstitial completes the navigation that
                        // ShowInterstitialAd started, using OnNextClick as it stands at that time.
                        BackScreen();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RelativeLayout rel_native_ad;

        AdRequest native_ad_request;
        UnifiedNativeAd unified_native_ad;

        private void LoadUnifiedNativeAd() {
            AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    // Each loaded ad replaces whatever the container held before, so repeated
                    // loads never stack views.
                    FrameLayout frame_layout = findViewById(R.id.native_ad_layout);
                    // Inflated without a parent; it is attached to the frame layout below after
                    // being filled.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                    PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                    frame_layout.removeAllViews();
                    frame_layout.addView(adView);

                }
            });

            // Native video ads start with sound on.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("Unified Native:", "Failed to load native ad!");
                }
            }).build();

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                native_ad_request = new AdRequest.Builder().build();
            }
            adLoader.loadAd(native_ad_request);
        }

        /**
         * Binds a loaded native ad into the inflated template: each asset view is registered with
         * adView, filled from the ad and hidden when the ad lacks that asset. The static image
         * view is hidden in favour of the MediaView.
         */
        private void PopulateUnifiedNativeAdView(UnifiedNativeAd the_unified_native_ad, UnifiedNativeAdView adView) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            ImageView mainImageView = adView.findViewById(R.id.ad_image);
            // Kept in a field so onDestroy can release it; an ad replaced by a newer one is
            // released here.
            if (unified_native_ad != null) {
                unified_native_ad.destroy();
            }
            unified_native_ad = the_unified_native_ad;

            VideoController vc = unified_native_ad.getVideoController();

            // The callback adds nothing beyond the default handling of a video ending.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

            ((TextView) adView.getHeadlineView()).setText(the_unified_native_ad.getHeadline());

            ((TextView) adView.getBodyView()).setText(the_unified_native_ad.getBody());
            ((Button) adView.getCallToActionView()).setText(the_unified_native_ad.getCallToAction());

            // Icon missing uses GONE, removing its space; price, store, rating and advertiser use
            // INVISIBLE, which keeps their space so the layout does not shift.
            if (the_unified_native_ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(the_unified_native_ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (the_unified_native_ad.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(the_unified_native_ad.getPrice());
            }

            if (the_unified_native_ad.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(the_unified_native_ad.getStore());
            }

            if (the_unified_native_ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(the_unified_native_ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (the_unified_native_ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(the_unified_native_ad.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // These calls follow the null checks above: the body is always shown, and store and
            // price always gone, whatever the ad supplies.
            adView.getBodyView().setVisibility(View.VISIBLE);
            adView.getStoreView().setVisibility(View.GONE);
            adView.getPriceView().setVisibility(View.GONE);
            // Registers the ad with its view after all asset views are set and filled.
            adView.setNativeAd(the_unified_native_ad);
        }

        @Override
        public void onBackPressed() {
            // super.onBackPressed is not called: BackScreen's case 0, directly or once the
            // interstitial closes, finishes the screen.
            OnNextClick = 0;
            // Same ad gate as NextScreen: with ads removed it goes straight to BackScreen,
            // otherwise the interstitial shows first when one is loaded.
            if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                BackScreen();
            } else {
                ShowInterstitialAd();
            }
        }

        /**
         * Falls back to BackScreen when no interstitial was created (ads hidden, removed or
         * offline) or when it has not finished loading, so the user is never left waiting on an
         * ad.
         */
        private void ShowInterstitialAd() {
            if (admob_interstitial != null) {

                if (admob_interstitial.isLoaded()) {
                    admob_interstitial.show();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        }

        /**
         * Values other than 0 and 1 do nothing. Case 1 leaves this activity in the back stack, so
         * back from NextActivity returns here.
         */
        private void BackScreen() {
            switch (OnNextClick) {
                case 0:
                    finish();
                    // Zero resources for both animations turn off the closing transition.
                    overridePendingTransition(0, 0);
                    break;
                case 1:
                    startActivity(new Intent(this,NextActivity.class));
                    break;
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            // Destroy the native ad to prevent memory leaks.
            if (unified_native_ad != null) {
                Log.e("Destroy :", "Native Ad destroyed...");
                unified_native_ad.destroy();
            }
            // Clears the static reference set in onResume so the finished instance is not kept
            // through it.
            activity = null;
        }
    }
