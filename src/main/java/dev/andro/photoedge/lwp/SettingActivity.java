/*
 * Shows a settings screen whose controls read their starting values from one SharedPreferences
 * file and write each change back to it at once with apply(). It covers four color swatches, four
 * general sliders, a notch on/off switch and two notch sliders. Every control is given its stored
 * value before its listener is attached, so filling the screen never writes anything back. On each
 * resume it uses FastSave flags and network state to decide whether to show a banner ad, start the
 * consent flow or hide the ad area. Pressing back restarts the home activity.
 */
package dev.andro.photoedge.lwp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * The four swatches txt_color to txt_color3 map in order to the keys "color.1" to "color.4", each
 * with its own GradientDrawable and picker listener.
 */
public class SettingActivity extends AppCompatActivity {

    SharedPreferences pref;
    /**
     * These hold only the most recently looked-up bar; each listener uses its captured prefkey, so
     * later lookups do not change which key an earlier bar writes.
     */
    SeekBar settings_seekBar,notchseekBar;
    /**
     * Mirrors the notch switch; it is read from preferences in onCreate and updated by the switch
     * listener.
     */
    boolean check;
    SwitchCompat switchNotch;
    RelativeLayout notchsetting_layout;
    GradientDrawable gradientDrawable, gradientDrawable1, gradientDrawable2, gradientDrawable3;
    /**
     * select_color is shared by all four pickers, so each dialog opens on the last color picked in
     * any swatch, starting from yellow, not on that swatch's own stored color.
     */
    int color1, color2, color3, color4, select_color = Color.YELLOW;
    TextView txt_color, txt_color1, txt_color2, txt_color3;

    /**
     * Set in onResume and cleared in onDestroy; passed to the consent flow as the current
     * activity.
     */
    public static Activity activity;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    AdView adView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // All settings on this screen live in the preferences file named by
        // eu_consent_Helper.share_pref_key, private to the app.
        pref = this.getSharedPreferences(eu_consent_Helper.share_pref_key, MODE_PRIVATE);
        switchNotch = findViewById(R.id.switchNotch);
        notchsetting_layout = findViewById(R.id.notchsetting_layout);

        // Each swatch needs its own drawable, because the picker listeners cast getBackground()
        // back to GradientDrawable and recolor it; one shared drawable would recolor all four
        // swatches together.
        gradientDrawable = new GradientDrawable();
        gradientDrawable1 = new GradientDrawable();
        gradientDrawable2 = new GradientDrawable();
        gradientDrawable3 = new GradientDrawable();

        txt_color = findViewById(R.id.txt_color);
        // An opaque default color is used when the key has never been saved; the same pattern
        // repeats for the other three swatches.
        color1 = pref.getInt("color.1", Color.argb(255, 236, 243, 27));
        gradientDrawable.setColor(color1);
        txt_color.setBackground(gradientDrawable);

        txt_color1 = findViewById(R.id.txt_color1);
        color2 = pref.getInt("color.2", Color.argb(255, 42, 146, 65));
        gradientDrawable1.setColor(color2);
        txt_color1.setBackground(gradientDrawable1);

        txt_color2 = findViewById(R.id.txt_color2);
        color3 = pref.getInt("color.3", Color.argb(255, 180, 6, 183));
        gradientDrawable2.setColor(color3);
        txt_color2.setBackground(gradientDrawable2);

        txt_color3 = findViewById(R.id.txt_color3);
        color4 = pref.getInt("color.4", Color.argb(255, 38, 36, 122));
        gradientDrawable3.setColor(color4);
        txt_color3.setBackground(gradientDrawable3);


        // Each call binds a bar to its key, sets its stored progress and only then attaches the
        // listener, so the initial setProgress is not saved back.
        seekmethod(R.id.animation_Speed,"animationspeed");
        seekmethod(R.id.ThicknessSize,"thiknesssize");
        seekmethod(R.id.Curve_Bottom,"curvebottom");
        seekmethod(R.id.Curve_Top,"curvetop");
        notchseekMethod(R.id.seekBarNotchWidth,"notchwidth");
        notchseekMethod(R.id.seekBarNotchHeight,"notchheight");

        // Both branches below read the same stored value, so the different defaults passed to
        // getBoolean there never apply; the switch is set before its listener exists, so this
        // write-free setup shows the saved state only.
        check = pref.getBoolean("enablenotch",false);

        if (check ) {
            switchNotch.setChecked(pref.getBoolean("enablenotch",true));
            notchsetting_layout.setVisibility(View.VISIBLE);
        } else {
            switchNotch.setChecked(pref.getBoolean("enablenotch",false));
            notchsetting_layout.setVisibility(View.GONE);
        }

        switchNotch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the new state; they differ only in showing or hiding the
                // notch size controls.
                check = isChecked;
                if (check) {
                    pref.edit().putBoolean("enablenotch", check).apply();
                    notchsetting_layout.setVisibility(View.VISIBLE);
                } else {
                    pref.edit().putBoolean("enablenotch", check).apply();
                    notchsetting_layout.setVisibility(View.GONE);
                }

            }
        });


        txt_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers preset colors with shades, with no custom colors and no alpha
                // slider, so a picked color is never partly transparent through this dialog.
                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true)
                        .setAllowCustom(false)
                        .setShowAlphaSlider(false)
                        .setShowColorShades(true)
                        .setColor(select_color)
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        select_color = color;
                        // The cast holds because onCreate gave this swatch a GradientDrawable
                        // background; recoloring it updates the swatch without setting a new
                        // background.
                        GradientDrawable drawable = (GradientDrawable) txt_color.getBackground();
                        drawable.setColor(select_color);
                        pref.edit().putInt("color.1", select_color).apply();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                // All four pickers use the same fragment tag and the framework fragment manager.
                dialog.show(getFragmentManager(), "default_color");
            }
        });

        txt_color1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true)
                        .setAllowCustom(false)
                        .setShowAlphaSlider(false)
                        .setShowColorShades(true)
                        .setColor(select_color)
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        select_color = color;
                        GradientDrawable drawable = (GradientDrawable) txt_color1.getBackground();
                        drawable.setColor(select_color);
                        pref.edit().putInt("color.2", select_color).apply();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                dialog.show(getFragmentManager(), "default_color");
            }
        });

        txt_color2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true)
                        .setAllowCustom(false)
                        .setShowAlphaSlider(false)
                        .setShowColorShades(true)
                        .setColor(select_color)
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        select_color = color;
                        GradientDrawable drawable = (GradientDrawable) txt_color2.getBackground();
                        drawable.setColor(select_color);
                        pref.edit().putInt("color.3", select_color).apply();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });

                dialog.show(getFragmentManager(), "default_color");
            }
        });

        txt_color3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true)
                        .setAllowCustom(false)
                        .setShowAlphaSlider(false)
                        .setShowColorShades(true)
                        .setColor(select_color)
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        select_color = color;
                        GradientDrawable drawable = (GradientDrawable) txt_color3.getBackground();
                        drawable.setColor(select_color);
                        pref.edit().putInt("color.4", select_color).apply();
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });
                dialog.show(getFragmentManager(), "default_color");
            }
        });


    }



    /**
     * Defaults when nothing is stored are 10 for animation speed, 20 for thickness and 70 for each
     * curve. An id outside the switch keeps the layout's own progress but still gets the saving
     * listener.
     */
    private void seekmethod(int id, final String prefkey) {
        settings_seekBar = findViewById(id);

        switch (id) {
            case R.id.animation_Speed:

                settings_seekBar.setProgress(pref.getInt(prefkey, 10));
                break;

            case R.id.ThicknessSize:

                settings_seekBar.setProgress(pref.getInt(prefkey, 20));
                break;

            case R.id.Curve_Bottom:

                settings_seekBar.setProgress(pref.getInt(prefkey, 70));
                break;

            case R.id.Curve_Top:

                settings_seekBar.setProgress(pref.getInt(prefkey, 70));
                break;

        }

        settings_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar s, int value, boolean b) {
                // The fromUser flag is ignored, so programmatic progress changes are saved too,
                // and a drag writes once per step.
                pref.edit().putInt(prefkey, value).apply();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Same pattern as seekmethod for the notch bars, with defaults of 100 for width and 50 for
     * height.
     */
    private void notchseekMethod(int id, final String prefkey) {
        notchseekBar = findViewById(id);

        switch (id) {
            case R.id.seekBarNotchWidth:

                notchseekBar.setProgress(pref.getInt(prefkey, 100));
                break;
            case R.id.seekBarNotchHeight:

                notchseekBar.setProgress(pref.getInt(prefkey, 50));
                break;

        }

        notchseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar s, int value, boolean b) {
                pref.edit().putInt(prefkey, value).apply();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // The static reference is set before AdMobConsent, because the consent flow receives
            // it.
            activity = this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Chooses between hiding ads, asking for consent and loading a banner. For example, an online
     * EEA user with REMOVE_ADS false and ADS_CONSENT_SET false goes to the consent flow and the ad
     * area is left as it is. The same user with consent set, or any non-EEA user, goes on to
     * AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) { //not purchased
            if (eu_consent_Class.isOnline(this)) { //online
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) { //EEA users
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) { //user choice made
                        AdsProcess();
                    } else { //user choice not made
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else { //non EEA users
                    AdsProcess();
                }
            } else { //device offline
                HideViews();
            }
        } else { //Products purchased
            HideViews();
        }
    }

    private void AdsProcess() {
        // A banner is loaded only when this flag is true; otherwise the ad area is hidden even
        // after consent.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // The lookup is repeated here because HideViews can run before LoadAd has ever set
        // rel_ad_layout.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // AdMob reads "npa" set to "1" as a request for non-personalized ads; the bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            // The banner is built in code and put in ad_layout, filling its width with height
            // from the ad size. Each resume replaces the previous banner, which is destroyed.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing the container first leaves only the new banner in it.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(adView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps it from pointing at a destroyed activity; the banner
        // is destroyed with it.
        activity = null;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and HomeScreen then finishes any live HomeActivity and
        // starts a fresh one. The home screen is therefore rebuilt after settings change, and the
        // later finish() call changes nothing.
        super.onBackPressed();
        HomeScreen();
    }

    private void HomeScreen() {
        if (HomeActivity.activity != null) {
            HomeActivity.activity.finish();
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
