/*
 * Home menu for a live wallpaper. Three panels send the user to other screens, and the fourth
 * opens the system live wallpaper chooser. When ads are enabled, a panel tap or Back first tries
 * to show an interstitial ad. The tap stores its destination in onNextClick, and BackScreen reads
 * it either at once or later from the interstitial's onAdClosed. Each onResume runs a consent and
 * eligibility check over FastSave flags. That check either loads a native ad and an interstitial
 * or hides the ad area. The native ad is kept in a field so it can be released when replaced or
 * when the activity is destroyed.
 */
package dev.andro.photoedge.lwp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import dev.andro.photoedge.lwp.service.CornerWallpaperService;

public class HomeActivity extends AppCompatActivity {
    RelativeLayout layout_setpreview, layout_bgsetting, layout_edgesetting, layout_setwallpaper, rel_native_ad;
    /**
     * Set to the current instance in onResume and passed to eu_consent_Class.DoConsentProcess
     * alongside this.
     */
    public static Activity activity;
    Animation push_animation;
    /**
     * Destination code read by BackScreen: 0 finishes the activity, 1 opens the sample screen, 2
     * opens settings and 3 opens the background screen. It must be set before ShowInterstitialAd,
     * because BackScreen may run only after the ad closes.
     */
    int onNextClick;
    AdRequest native_ad_request, interstitial_adRequest;
    /**
     * Created in LoadAd and null until then; ShowInterstitialAd treats null the same as an ad that
     * has not loaded.
     */
    InterstitialAd admob_interstitial;
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

        WallpaperManager.getInstance(this);

        layout_setpreview = findViewById(R.id.layout_setpreview);
        layout_bgsetting = findViewById(R.id.layout_bgsetting);
        layout_edgesetting = findViewById(R.id.layout_edgesetting);
        layout_setwallpaper = findViewById(R.id.layout_setwallpaper);
        layout_setpreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onNextClick = 1;
                // REMOVE_ADS defaults to false, so ads are tried unless the flag was saved as
                // true; when it is true, navigation happens immediately.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }
        });

        layout_edgesetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onNextClick = 2;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }
        });

        layout_bgsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onNextClick = 3;
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ShowInterstitialAd();
                } else {
                    BackScreen();
                }
            }
        });

        // Unlike the other panels, this one shows no ad and leaves onNextClick alone; it opens the
        // system chooser with CornerWallpaperService preselected.
        layout_setwallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);

                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(HomeActivity.this, CornerWallpaperService.class));
                startActivity(intent);

            }
        });

    }

    @Override
    public void onResume() {
        // Consent and ad setup run on every resume, so ads are requested again each time this
        // screen returns to the front; any exception from that path is caught here.
        try {
            super.onResume();
            // Assigned before AdMobConsent because the consent process receives this static
            // reference.
            activity = this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Hides the ad area when ads are removed or the device is offline. An EEA user with no stored
     * consent goes to the consent process without loading ads here. Everyone else goes on to
     * AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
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
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // This flag is saved at application start from the installer check; if it was never saved,
        // the false default hides the ads.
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

    private void LoadAd() {
        try {
            // The "npa" extra set to "1" on the AdMob adapter asks for non-personalized ads; it is
            // attached only when SHOW_NON_PERSONALIZE_ADS is true.
            Bundle npa_bundle = new Bundle();
            npa_bundle.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, npa_bundle).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // Made visible again here because HideViews may have set it to GONE on an earlier
            // resume.
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);
            LoadUnifiedNativeAd();
            // A fresh interstitial is built on each call; closing it calls BackScreen, so the
            // destination chosen at tap time is opened once the user dismisses the ad.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadUnifiedNativeAd() {
        // The ad unit id is read from eu_consent_Helper, which the application fills from a
        // native-library string at startup.
        AdLoader.Builder builder = new AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad is inflated into a new template; clearing the frame first leaves
                // only the newest ad on screen.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video assets in the native ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // Uses the same non-personalized rule as LoadAd, built as a separate request for the
        // native loader.
        Bundle npa_bundle = new Bundle();
        npa_bundle.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, npa_bundle).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        // The ad is kept in a field so onDestroy can release it; an ad replaced by a newer one is
        // released here.
        if (unified_native_ad != null) {
            unified_native_ad.destroy();
        }
        unified_native_ad = unifiedNativeAd;
        // The callback only forwards onVideoEnd to the base class.
        unified_native_ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Registering each asset view with the ad view tells the ads SDK which views belong to
        // which ad asset.
        View imageView = adView.findViewById(R.id.ad_app_icon);
        View headLineTextView = adView.findViewById(R.id.ad_headline);
        View bodyTextView = adView.findViewById(R.id.ad_body);
        View starRatingView = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeTextView = adView.findViewById(R.id.ad_store);
        View advertiserTextView = adView.findViewById(R.id.ad_advertiser);
        View callToActionTextView = adView.findViewById(R.id.ad_call_to_action);
        adView.setIconView(imageView);
        adView.setHeadlineView(headLineTextView);
        adView.setBodyView(bodyTextView);
        adView.setStarRatingView(starRatingView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeTextView);
        adView.setAdvertiserView(advertiserTextView);
        adView.setCallToActionView(callToActionTextView);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        ImageView mAdImageView = adView.findViewById(R.id.ad_image);
        // The static image view is hidden; main media is shown through the MediaView registered
        // above.
        mAdImageView.setVisibility(View.GONE);
        String headLine = unifiedNativeAd.getHeadline();
        String body = unifiedNativeAd.getBody();
        String callToAction = unifiedNativeAd.getCallToAction();
        // getIcon can return null, so the drawable is read only when an icon exists.
        Drawable icon = unifiedNativeAd.getIcon() == null ? null : unifiedNativeAd.getIcon().getDrawable();
        String price = unifiedNativeAd.getPrice();
        String store = unifiedNativeAd.getStore();
        Double starRating = unifiedNativeAd.getStarRating();
        String advertiser = unifiedNativeAd.getAdvertiser();
        ((TextView) headLineTextView).setText(headLine);
        ((TextView) bodyTextView).setText(body);
        ((Button) callToActionTextView).setText(callToAction);

        // A missing icon removes its view from layout with GONE, while the text fields below use
        // INVISIBLE and keep their space.
        if (icon == null) {
            imageView.setVisibility(View.GONE);
        } else {
            ((ImageView) imageView).setImageDrawable(icon);
            imageView.setVisibility(View.VISIBLE);
        }

        /*
         * Price and store are populated if present.
         * Otherwise, they are not visible.
         * */
        if (price == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(price);
        }

        if (store == null) {
            storeTextView.setVisibility(View.INVISIBLE);
        } else {
            storeTextView.setVisibility(View.VISIBLE);
            ((TextView) storeTextView).setText(store);
        }

        // The Double rating is converted with floatValue because RatingBar takes a float.
        if (starRating == null) {
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) starRatingView).setRating(starRating.floatValue());
            starRatingView.setVisibility(View.VISIBLE);
        }

        if (advertiser == null) {
            advertiserTextView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserTextView).setText(advertiser);
            advertiserTextView.setVisibility(View.VISIBLE);
        }

        // These lines run after the null checks above: the body ends up VISIBLE, while store and
        // price end up GONE.
        bodyTextView.setVisibility(View.VISIBLE);
        storeTextView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // Attached last, after every asset view is registered and filled.
        adView.setNativeAd(unifiedNativeAd);

    }

    @Override
    public void onBackPressed() {
        // Code 0 makes BackScreen finish the activity, either straight away or after the
        // interstitial is closed.
        onNextClick = 0;
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * The interstitial is shown only once it has loaded, in which case navigation waits for
     * onAdClosed. If it is null or still loading, BackScreen runs now, so a tap never waits on an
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

    private void BackScreen() {
        // A code outside 0 to 3 matches no case and does nothing.
        switch (onNextClick) {
            case 0: //Back Button:
                finish();
                // Passing 0 for both animations removes the exit transition.
                overridePendingTransition(0, 0);
                break;

            case 1: //Sample Screen
                SampleScreen();
                break;

            case 2: //Setting Screen
                SettingsScreen();
                break;

            case 3: //Background Screen
                SetBackgroundScreen();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last native ad; earlier ones were released in PopulateUnifiedNativeAdView
        // when replaced.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    private void SampleScreen() {
        Intent intent = new Intent(HomeActivity.this, SampleActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the sample and background screens, settings finishes this activity, so Back from
     * settings does not return here.
     */
    private void SettingsScreen() {
        Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    private void SetBackgroundScreen() {
        Intent intent = new Intent(HomeActivity.this, SetBackgroundActivity.class);
        startActivity(intent);
    }

}
