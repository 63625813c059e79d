/*
 * Tests of the installed-app list screen, its row actions, the per-app settings dialog and
 * DBHelper's storage rules. Before each test, two user apps and one system-flagged app are
 * installed in the shadow package manager. openList builds NotificationActivity and makes the
 * ListView create its rows, and row finds a row by its package text. stored reads DBHelper's rows,
 * optionally filtered by their on/off state. DBHelper uses the same application as the screens, so
 * rows written by the UI are the ones these helpers read.
 */
package dev.andro.photoedge.lwp.len;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dev.andro.photoedge.lwp.R;

/** Job 12 (app list: NotificationActivity, AppListAdapter, DBHelper) and DBHelper's rules. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    /**
     * Both names start with the 12-character prefix "com.example.", which install() removes to
     * make the label.
     */
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application as the activities, so it sees the same database they write.
     */
    final DBHelper db = new DBHelper(app);

    @Before
    public void installApps() {
        install(CHAT, 0);
        install(MAIL, 0);
        // The system flag marks an app the list must not show or store.
        install("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
    }

    void install(String pkg, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        // The label is the package name minus its first 12 characters: "com.example.chat" becomes
        // "chat", and "com.example.systemui" becomes "systemui".
        p.applicationInfo.nonLocalizedLabel = pkg.substring(12);
        p.applicationInfo.flags = flags;
        // Registers the package so package-manager queries made by the activity return it.
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** Sets the host's notification listeners: the app's own listener, or none. */
    void listenerAccess(boolean given) {
        // An empty string means no listener is enabled. Otherwise the setting holds this app's
        // NotificationService component in flattened form.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                given ? new ComponentName(app, NotificationService.class).flattenToString() : "");
    }

    ListView openList() {
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = a.findViewById(R.id.installed_app_list);
        // Makes the ListView create its child rows without a layout pass, so getChildAt can reach
        // them.
        shadowOf(list).populateItems();
        return list;
    }

    View row(ListView list, String pkg) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Rows are matched by package text rather than by position, because the tests do not
            // fix the list order.
            if (pkg.equals(((TextView) r.findViewById(R.id.app_package)).getText().toString())) return r;
        }
        // Fails the test when no row shows the package.
        throw new AssertionError("no row for " + pkg);
    }

    List<String> stored(String state) {
        List<String> pkgs = new ArrayList<>();
        // The rows come back as plain objects and are cast to CustomListClass to read the package
        // and state.
        for (Object o : db.GetAllPackageOnOff()) {
            CustomListClass c = (CustomListClass) o;
            // A null state selects every row, so stored(null) lists every package in the table.
            if (state == null || state.equals(c.OnOff)) pkgs.add(c.pkg);
        }
        return pkgs;
    }

    @Test
    public void listsUserAppsSeedsThemOnceAndAsksForNotificationAccess() {
        // Without listener access, the screen should show a toast and open the system's
        // notification-listener settings.
        listenerAccess(false);
        ListView list = openList();
        row(list, CHAT);
        row(list, MAIL);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView pkg = list.getChildAt(i).findViewById(R.id.app_package);
            assertFalse(pkg.getText().toString().equals("com.example.systemui"));
        }
        List<String> seeded = stored("off");
        assertTrue(seeded.contains(CHAT) && seeded.contains(MAIL));
        assertFalse(seeded.contains("com.example.systemui"));
        // Equal to the "off" list, so every seeded row starts off and no other rows exist.
        assertEquals(seeded, stored(null));
        assertEquals("Please Enable Notification Access For This App!", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        openList();   // a second launch seeds nothing more
        assertEquals(seeded, stored(null));

        String maps = "com.example.maps"; // installed after the first launch
        // This package appears after the first seeding, so the next open must add exactly one row
        // for it.
        install(maps, 0);
        list = openList();
        assertEquals(1, db.GetAppData(maps).size());
        // Ticking its own checkbox switches on only this row in the database.
        row(list, maps).findViewById(R.id.checkboxrel_dialog).performClick();
        assertEquals(Collections.singletonList(maps), stored("on")); // its own row only
        row(list, maps).findViewById(R.id.settingrel).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowAndMarkAllSwitchAppsOnAndOff() {
        listenerAccess(true);
        Preferences prefs = new Preferences(app);
        prefs.setservicecompleteoff(1);         // the lighting switch is on
        ListView list = openList();
        // With access granted, neither the toast nor the settings screen appears.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        row(list, CHAT).findViewById(R.id.checkboxrel_dialog).performClick();
        assertTrue(db.CheckExist(CHAT, "on"));
        assertTrue(db.CheckExist(MAIL, "off"));
        // A second tick switches the same app back off.
        row(list, CHAT).findViewById(R.id.checkboxrel_dialog).performClick();
        assertTrue(db.CheckExist(CHAT, "off"));
        assertEquals(1, prefs.getservicecompleteoff()); // unticking one app leaves it on

        // The mark-all control is part of the activity layout, not the list, so it is reached
        // through the root view.
        View markAll = list.getRootView().findViewById(R.id.checkboxrel);
        markAll.performClick();
        // After marking all, every package is on. A second click below turns every package off
        // again.
        assertEquals(stored(null), stored("on"));
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.done_img).getVisibility());
        markAll.performClick();
        assertEquals(stored(null), stored("off"));
    }

    @Test
    public void settingsDialogSavesMultiColourAndToneAndSwitchesTheAppOn() {
        // Media info registered for tone 3's resource Uri lets the shadow player prepare and play
        // it, with a duration of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.tone3), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created is recorded, so players.get(0) is the preview player made by
        // the first tone tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ListView list = openList();
        row(list, MAIL).findViewById(R.id.settingrel).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();

        settings.findViewById(R.id.checknox).performClick();   // multi colour
        // Ticking multi colour is expected to start EdgeLightingService at once.
        assertEquals(EdgeLightingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        settings.findViewById(R.id.settone).performClick();
        Dialog tones = ShadowDialog.getLatestDialog();
        RecyclerView rv = tones.findViewById(R.id.rv);
        // A fixed measure and layout make the RecyclerView create child rows, so index 2 is the
        // third tone.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(2).performClick();                       // "Tone 3"
        // a call in a wrong state is an error from here, as on a device
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        rv.getChildAt(2).performClick();                       // pause
        rv.getChildAt(2).performClick();                       // play again
        // Playing after a pause succeeds under emulated state checks, so the preview's pause and
        // restart calls happen in a valid order.
        assertTrue(players.get(0).isPlaying());
        tones.findViewById(R.id.setbtn).performClick();
        // The label shows the chosen tone numbered from one.
        assertEquals("T 3", ((TextView) settings.findViewById(R.id.tnm)).getText().toString());

        settings.findViewById(R.id.setbtn).performClick();
        assertFalse(settings.isShowing());
        CustomListClass saved = (CustomListClass) db.GetAppData(MAIL).get(0);
        assertEquals("myes", saved.Multi_color);
        // The stored tone is "2", the zero-based index of the third row, while its label reads "T
        // 3".
        assertEquals("2", saved.Tone);
        assertEquals("on", saved.OnOff);
        // Saving MAIL's settings leaves CHAT's row untouched.
        assertTrue(db.CheckExist(CHAT, "off"));

        row(list, CHAT).findViewById(R.id.settingrel).performClick();
        settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.settone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setbtn).performClick(); // no tone tapped
        assertEquals("T 1", ((TextView) settings.findViewById(R.id.tnm)).getText().toString());
    }

    @Test
    public void eachResumeReplacesTheBanner() {
        // Set to true before the screen is built, so the screen shows a banner.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        c.pause().resume();   // back from the notification access screen
        // One child after two resumes (setup's and this one) shows the old banner is removed
        // before a new one is added, rather than stacking banners.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void dbUpdatesOnlyTheMatchingPackageAndMatchesExactState() {
        // Two rows are stored, with colour and tone saved as strings.
        db.addDataItem(CHAT, "-65536", "mno", "0", "off");
        db.addDataItem(MAIL, "-16711936", "myes", "3", "on");
        // The update names CHAT only, and the next assertions show MAIL's values unchanged.
        db.UpdateDATAItem(CHAT, "-16776961", "myes", "5", "on");

        CustomListClass chat = (CustomListClass) db.getEnabledAppData(CHAT).get(0);
        assertEquals("-16776961 myes 5 on", chat.single_color + " " + chat.Multi_color + " " + chat.Tone + " " + chat.OnOff);
        CustomListClass mail = (CustomListClass) db.GetAppData(MAIL).get(0);
        assertEquals("-16711936 myes 3 on", mail.single_color + " " + mail.Multi_color + " " + mail.Tone + " " + mail.OnOff);

        db.UpdateDATAItem(MAIL, "-16711936", "myes", "3", "off");
        // getEnabledAppData returns only rows that are on, so it is empty once MAIL is switched
        // off.
        assertTrue(db.getEnabledAppData(MAIL).isEmpty());
        assertEquals(1, db.getEnabledAppData(CHAT).size());
        assertTrue(db.CheckExist(CHAT, "on"));
        assertFalse(db.CheckExist(CHAT, "off"));
        // The state "o" and the bare package prefix "com.example" both fail, so CheckExist matches
        // the whole state and the whole package name rather than part of either.
        assertFalse(db.CheckExist(CHAT, "o"));
        assertFalse(db.CheckExist("com.example", "on"));
        assertTrue(db.CheckExist(MAIL, "off"));
    }
}
