/*
 * Robolectric tests of the home menu's routes and ad area, the preview's reaction to setting
 * changes, the edge settings screen and the ad consent dialog. Values are written to and read from
 * the settings file that the screens and the wallpaper use. FastSave flags set the store, ads and
 * EEA conditions that each test needs.
 */
package dev.andro.photoedge.lwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.appizona.yehiahd.fastsave.FastSave;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 (home menu), 4 (preview), 5 (edge settings) and 7 (ad consent). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(eu_consent_Helper.share_pref_key, 0);

    /**
     * setup runs the activity through create, start, resume and visible, so its onCreate and
     * onResume code has run before the test looks at it.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    private static String clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        return started(a);
    }

    /**
     * getNextStartedActivity takes the oldest recorded start off the queue, so each call reads the
     * next one.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A new HomeActivity is opened on each call, so the ad area follows the flags as they stand at
     * that moment.
     */
    private static int adVisibility() {
        return open(HomeActivity.class).findViewById(R.id.ad_layout).getVisibility();
    }

    @Test
    public void homeRoutesAtOnceWithoutLoadedInterstitial() {
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true); // ads load, none ready
        HomeActivity home = open(HomeActivity.class);
        // With no interstitial ready, the first two buttons start their screens at once and home
        // stays open; the third button also finishes it.
        assertEquals(SampleActivity.class.getName(), clicked(home, R.id.layout_setpreview));
        assertEquals(SetBackgroundActivity.class.getName(), clicked(home, R.id.layout_bgsetting));
        assertFalse(home.isFinishing());
        assertEquals(SettingActivity.class.getName(), clicked(home, R.id.layout_edgesetting));
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAdAreaShownOnlyOnlineForStoreInstallsWithAds() {
        assertEquals(View.GONE, adVisibility()); // not installed from the store
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        assertEquals(View.VISIBLE, adVisibility());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(View.GONE, adVisibility());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // Without an active network isOnline is false, which hides the ad area even for a store
        // install without REMOVE_ADS.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(View.GONE, adVisibility());
    }

    @Test
    public void previewOpensAndFollowsSettings() throws Exception {
        ActivityController<SampleActivity> c = Robolectric.buildActivity(SampleActivity.class).create();
        Thread.sleep(400); // a slow start: no surface yet when the first frame is due, 300 ms on
        SampleActivity preview = c.start().postCreate(null).resume().visible().get();
        assertFalse(preview.isFinishing());
        assertNotNull(preview.findViewById(R.id.surfaceView));
        // The test runs on the main thread, where commit notifies listeners before it returns, so
        // the preview's fields can be checked at once.
        prefs.edit().putInt("color.2", 0xFF123456).putInt("thiknesssize", 33).commit();
        assertEquals(0xFF123456, preview.color2);
        assertEquals(33f, preview.thickness, 0f);

        // The notch width of 20 is doubled to 40. With a surface 200 pixels wide, the outline must
        // still span -1 to 201 across.
        prefs.edit().putInt("curvetop", 10).putInt("notchwidth", 20).putInt("notchradiustop", 5)
                .putInt("notchradiusbottom", 10).putBoolean("enablenotch", true).commit();
        preview.surfaceChanged(null, 1, 200, 400);
        RectF bounds = new RectF();
        preview.outlinePath.computeBounds(bounds, true);
        assertEquals(-1f, bounds.left, 0.01f); // the notch's bottom corners keep the outline in place
        assertEquals(201f, bounds.right, 0.01f);
    }

    @Test
    public void edgeSettingsSavedAsTheyChangeAndBackOpensNewHome() {
        SettingActivity settings = open(SettingActivity.class);
        ((SeekBar) settings.findViewById(R.id.Curve_Top)).setProgress(33);
        ((SeekBar) settings.findViewById(R.id.animation_Speed)).setProgress(5);
        assertEquals(33, prefs.getInt("curvetop", -1));
        assertEquals(5, prefs.getInt("animationspeed", -1));
        View notchLayout = settings.findViewById(R.id.notchsetting_layout);
        assertEquals(View.GONE, notchLayout.getVisibility());
        // The switch both stores enablenotch and shows the notch controls.
        settings.findViewById(R.id.switchNotch).performClick();
        assertTrue(prefs.getBoolean("enablenotch", false));
        assertEquals(View.VISIBLE, notchLayout.getVisibility());
        ((SeekBar) settings.findViewById(R.id.seekBarNotchWidth)).setProgress(77);
        assertEquals(77, prefs.getInt("notchwidth", -1));

        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        // Two resumes with ads on must leave one banner in the ad area, not one per resume.
        settings.onResume();
        settings.onResume();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.ad_layout)).getChildCount()); // one banner

        settings.onBackPressed();
        assertEquals(HomeActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eeaUserWithoutChoiceIsAskedAndRefusalStored() {
        FastSave fs = FastSave.getInstance();
        fs.saveBoolean("EEA_USER", true);
        open(HomeActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button is "No", which stores non-personalised ads and marks the choice as
        // made.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismiss posted by the click run before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(fs.getBoolean("ADS_CONSENT_SET", false));
        assertTrue(fs.getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        // reset clears the recorded dialog, so the null below means the next screen showed none.
        ShadowAlertDialog.reset();
        open(SetBackgroundActivity.class); // the stored choice is not asked again
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
