/*
 * Lists the user-installed apps, each with an on/off row kept in DBHelper, and adds a tick that
 * switches every row on or off at once, plus banner and interstitial ads. onCreate adds a database
 * row for each app that has none. It then loads the rows into the static Listcalss, which it
 * shares with AppListAdapter, and opens the notification-access settings when this app's listener
 * is not enabled. Each onResume stores this instance in the static activity field and runs the
 * consent chain, which ends either in LoadAd or in hiding the ad container. Back either shows a
 * loaded interstitial, whose close callback finishes the screen, or finishes the screen directly.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dev.andro.photoedge.lwp.R;
import dev.andro.photoedge.lwp.eu_consent_Class;
import dev.andro.photoedge.lwp.eu_consent_Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotificationActivity extends AppCompatActivity {

    DBHelper db;
    Preferences preferences;
    private List<AppList> installedApps;
    ListView userInstalledApps;
    /**
     * Set in onResume and cleared in onDestroy; AdMobConsent uses it as the context for the online
     * and consent checks.
     */
    public static Activity activity = null;

    /**
     * Static, so the rows are shared across instances; each reload assigns a new list from the
     * database instead of refilling this one.
     */
    public static ArrayList<CustomListClass> Listcalss = new ArrayList<CustomListClass>();

    /**
     * The mark-all tick of this instance; setuncheckmark hides the one of the activity it is given.
     */
    public ImageView done_d;
    RelativeLayout checkboxrel;

    Animation objAnimation;

    private AppListAdapter installedAppAdapter;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;
    InterstitialAd admob_interstitial;
    AdView adView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        preferences = new Preferences(NotificationActivity.this);

        objAnimation = AnimationUtils.loadAnimation(NotificationActivity.this,
                R.anim.button_push);

        db = new DBHelper(NotificationActivity.this);
        userInstalledApps = findViewById(R.id.installed_app_list);
        checkboxrel = findViewById(R.id.checkboxrel);
        done_d = findViewById(R.id.done_img);
        // The tick starts from the stored flag: 1 means all rows were last switched on.
        if (preferences.getmarkall() == 1) {
            done_d.setVisibility(View.VISIBLE);
        } else {
            done_d.setVisibility(View.GONE);
        }
        checkboxrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible tick means this tap switches everything off; each row keeps its
                // package, colours and tone, and only its State becomes "off".
                if (done_d.getVisibility() == View.VISIBLE) {
                    done_d.setVisibility(View.GONE);
                    for (int i = 0; i < Listcalss.size(); i++) {
                        String pkg = Listcalss.get(i).pkg;
                        String single_color = Listcalss.get(i).single_color;
                        String multi_color = Listcalss.get(i).Multi_color;
                        String Tone = Listcalss.get(i).Tone;
                        String State = "off";
                        db.UpdateDATAItem(pkg, single_color, multi_color, Tone, State);
                    }
                    Listcalss.clear();
                    // Rows are re-read after the updates, and a new adapter is set so the list
                    // shows what was just written.
                    Listcalss = (ArrayList<CustomListClass>) db.GetAllPackageOnOff();
                    installedAppAdapter = new AppListAdapter(NotificationActivity.this, installedApps, Listcalss);
                    userInstalledApps.setAdapter(installedAppAdapter);
                    // The stored flag follows the tick so the next launch shows it the same way.
                    preferences.setmarkall(0);
                } else {
                    // Otherwise the same steps run with State "on", and the flag is set to 1.
                    done_d.setVisibility(View.VISIBLE);
                    for (int i = 0; i < Listcalss.size(); i++) {
                        String pkg = Listcalss.get(i).pkg;
                        String single_color = Listcalss.get(i).single_color;
                        String multi_color = Listcalss.get(i).Multi_color;
                        String Tone = Listcalss.get(i).Tone;
                        String State = "on";
                        db.UpdateDATAItem(pkg, single_color, multi_color, Tone, State);
                    }
                    Listcalss.clear();
                    Listcalss = (ArrayList<CustomListClass>) db.GetAllPackageOnOff();
                    installedAppAdapter = new AppListAdapter(NotificationActivity.this, installedApps, Listcalss);
                    userInstalledApps.setAdapter(installedAppAdapter);
                    preferences.setmarkall(1);
                }
            }
        });

        // user installed (non-system) apps
        installedApps = getInstalledApps();
        // every listed app without a row gets one, so apps installed since the last launch are
        // seeded too; existing rows stay as they are
        for (int i = 0; i < installedApps.size(); i++) {
            String packages = installedApps.get(i).packages;
            if (db.GetAppData(packages).isEmpty()) {
                // A new row starts red, with multi-colour "mno", tone "0" and state "off";
                // NotificationService later maps "mno" to tab 1 because it is not "myes".
                db.addDataItem(packages, String.valueOf(Color.RED), "mno", "0", "off");
            }
        }
        Listcalss.clear();
        // Loaded after seeding, so rows added just above are included.
        Listcalss = (ArrayList<CustomListClass>) db.GetAllPackageOnOff();
        installedAppAdapter = new AppListAdapter(this, installedApps,Listcalss);
        userInstalledApps.setAdapter(installedAppAdapter);
        // Notification access is checked by this app's package name; when it is missing, a toast
        // is shown and the system listener settings are opened from the application context, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        final Set<String> enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        final String myListener = getApplicationContext().getPackageName();
        if (!enabledListeners.contains(myListener)) {
            eu_consent_Class.ShowErrorToast(NotificationActivity.this, "Please Enable Notification Access For This App!");
            getApplicationContext().startActivity(
                    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Builds one AppList per installed package that lacks the system flag, loading its label and
     * icon through the package manager; the order follows getInstalledPackages.
     */
    private List<AppList> getInstalledApps() {
        PackageManager pm = getPackageManager();
        List<AppList> res = new ArrayList<AppList>();
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!isSystemPackage(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                String packages = p.applicationInfo.packageName;
                res.add(new AppList(appName, icon, packages));
            }
        }
        return res;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // True when FLAG_SYSTEM is set; updated system apps keep that flag, so they are left out
        // as well.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Called from outside, such as when one row is switched off, to clear the mark-all tick of the
     * given NotificationActivity and its stored flag.
     */
    public static void setuncheckmark(Activity activity) {
        Preferences preferences;
        preferences = new Preferences(activity);
        ((NotificationActivity) activity).done_d.setVisibility(View.GONE);
        preferences.setmarkall(0);
    }
    
    
    @Override
    public void onResume() {
        try {
            super.onResume();
            // Set before AdMobConsent because that method reads it.
            activity = NotificationActivity.this;
            AdMobConsent();
            
        } catch (Exception e) {
            e.toString();
        }
        
    }
    
    //Consent Process
    private void AdMobConsent() {

    	// No ads load when REMOVE_ADS is set or the device is offline; EEA users also need
    	// ADS_CONSENT_SET, and without it the consent flow runs instead of loading ads.
    	if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

    		if (eu_consent_Class.isOnline(activity)) {

    			if (FastSave.getInstance().getBoolean("EEA_USER", false)) 
    			{
    				if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
    					AdsProcess();
    				} else {
    					eu_consent_Class.DoConsentProcess(this, activity);
    				}
    			} else
    			{
    				AdsProcess();
    			}
    		} else
    		{
    			HideViews();
    		}
    	} else {
    		HideViews();
    	}

    }

    private void AdsProcess() {

    	// Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the container is
    	// hidden.
    	if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
    	{
    		LoadAd();

    	}
    	else
    	{
    		HideViews();
    	}

    }
    
    //Hide the ad container
    private void HideViews() {

    	// Looked up here as well, since HideViews can run before LoadAd has ever set
    	// rel_ad_layout.
    	rel_ad_layout = findViewById(R.id.ad_layout);
    	rel_ad_layout.setVisibility(View.GONE);

    }
    
    //For Google Admob Ad Loading.
    private void LoadAd() {
    
    	try {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" requests non-personalised ads; it is attached to both
        // requests only when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        	if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
        		banner_adRequest = new AdRequest.Builder()
        				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
        				.build();
        		
        		interstitial_adRequest = new AdRequest.Builder()
        				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
        				.build();
        	} else {
        		banner_adRequest = new AdRequest.Builder()
        				.build();
        		interstitial_adRequest = new AdRequest.Builder()
        				.build();
        	}

                            // The banner of an earlier resume is destroyed and removed, so a
                            // resume replaces it instead of stacking another.
                            if (adView != null) {
                                adView.destroy();
                            }
                            adView = new AdView(NotificationActivity.this);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);

                            adView.loadAd(banner_adRequest);                            

                            rel_ad_layout = findViewById(R.id.ad_layout);


                                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
                                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                // Clearing first leaves the new banner as the container's only
                                // child.
                                rel_ad_layout.removeAllViews();
                                rel_ad_layout.addView(adView, adParams);


                    //Load Interstial Ad
                    admob_interstitial = new InterstitialAd(NotificationActivity.this);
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
                            // Code to be executed when when the interstitial ad is closed.
                            super.onAdClosed();
                            BackScreen();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


    }
    
    @Override
    public void onBackPressed() {
        // The superclass is not called: BackScreen, directly or once the interstitial closes,
        // finishes the screen.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) 
        {
	        ShowInterstitialAd();
        }
        else
        	{
		        BackScreen();
        	}
        
    }
    
    private void ShowInterstitialAd() {
    	// With no interstitial, or one not yet loaded, the screen closes at once, so Back never
    	// waits on an ad.
    	if (admob_interstitial != null) {
    		if (admob_interstitial.isLoaded()) {
    			admob_interstitial.show();
    		}
    		else
    		{
		        BackScreen();
    		}
    	}
    	else
    	{
	        BackScreen();
    	}
    }
    
    private void BackScreen() {
        finish();
        // Zero animation resources make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity, and the static reference is cleared so it no
        // longer points at this finished activity.
        if (adView != null) {
            adView.destroy();
        }
        activity = null;
    }
    
    
}
