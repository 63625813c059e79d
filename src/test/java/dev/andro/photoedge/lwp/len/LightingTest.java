/*
 * Exercises the notification listener and the edge-lighting overlay service under Robolectric,
 * with a DBHelper row per app and Preferences as the state shared between them.
 * NotificationService decides from the app's row, the service switch and the last package whether
 * to copy the app's colour and tone into Preferences, restart EdgeLightingService and send a local
 * "Msg" broadcast. EdgeLightingService reads Preferences when created, adds one ImageView to the
 * window manager, steps its colour on the main looper and plays a tone. Time moves only through
 * idle, so each colour and tone check sits right after the idle that should produce it. Every
 * lighting service a test creates is destroyed after that test.
 */
package dev.andro.photoedge.lwp.len;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.andro.photoedge.lwp.R;

/** Jobs 13 (NotificationService) and 14 (EdgeLightingService), with their rules. */
@RunWith(RobolectricTestRunner.class)
public class LightingTest {
    /**
     * Two package names that act as notifying apps; each test gives them rows in DBHelper.
     */
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    final Application app = RuntimeEnvironment.getApplication();
    final Preferences prefs = new Preferences(app);
    final DBHelper db = new DBHelper(app);
    /**
     * Controllers of every lighting service a test creates, kept so that stopServices can destroy
     * them.
     */
    final List<ServiceController<EdgeLightingService>> lights = new ArrayList<>();

    @Before
    public void host() throws Exception {
        // The support library keeps one LocalBroadcastManager per process, bound to the first
        // test's Application; each test gets a fresh one, as a fresh process would.
        Field single = LocalBroadcastManager.class.getDeclaredField("mInstance");
        single.setAccessible(true);
        single.set(null, null);
        // Grants overlay permission for every test.
        ShadowSettings.setCanDrawOverlays(true);
        // Registers a 1000 ms clip with no preparation delay for each tone resource URI, so the
        // shadow MediaPlayer can prepare and play these sources instead of failing on an unknown
        // one.
        for (int tone : new int[] {R.raw.tone1, R.raw.tone3}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Stops the lighting services a test started, as the system does when they are stopped. */
    @After
    public void stopServices() {
        for (ServiceController<EdgeLightingService> c : lights) c.destroy();
    }

    EdgeLightingService light() {
        // Creates the service but does not start it. The new controller is the last entry, so its
        // service is the one returned.
        lights.add(Robolectric.buildService(EdgeLightingService.class).create());
        return lights.get(lights.size() - 1).get();
    }

    static StatusBarNotification posted(String pkg) {
        // Only the package passed below varies between notices; the notification itself is a bare
        // one on channel "c".
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    static void idle(long ms) {
        // Runs main-looper tasks due within ms. With 0 it runs only those already due, such as
        // local broadcast deliveries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int shownColour(ImageView v) {
        // The border shows a ShapeDrawable while lighting. This cast would throw once the border
        // is cleared, so a cleared border is checked with instanceof instead.
        return ((ShapeDrawable) v.getDrawable()).getPaint().getColor();
    }

    List<View> overlay(EdgeLightingService s) {
        // Returns the views the service added to its window manager, as recorded by the shadow.
        ShadowWindowManagerImpl wm = Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Writes the settings the service reads at creation. With colours it sets the mix tab 2 and a
     * JSON list of them; with none it sets tab 1. It also sets a green tint, duration 5, speed
     * 100, thickness 20 and tone 2.
     */
    void lightingPrefs(int... colours) {
        List<ColorDto> list = new ArrayList<>();
        for (int c : colours) {
            ColorDto d = new ColorDto();
            d.color = c;
            list.add(d);
        }
        prefs.setMultiColor(new Gson().toJson(list));
        prefs.setIndexTab(colours.length > 0 ? 2 : 1);
        prefs.setframetintcolor(0xFF00FF00);
        prefs.setduration(5);
        prefs.setspeed(100);
        prefs.setthickness(20);
        prefs.settonenumber(2);
    }

    @Test
    public void notificationFromAnAppThatIsOnAppliesItsColourAndToneAndRestartsTheLighting() {
        db.addDataItem(CHAT, String.valueOf(Color.BLUE), "myes", "2", "on");
        // 1 keeps the service switch on; the second test sets 0 to turn it off.
        prefs.setservicecompleteoff(1);
        final List<String> msgs = new ArrayList<>();
        // Collects the package extra of each local "Msg" broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                msgs.add(i.getStringExtra("package"));
            }
        }, new IntentFilter("Msg"));

        NotificationService s = Robolectric.buildService(NotificationService.class).create().get();
        s.onNotificationPosted(posted(CHAT));
        // Local broadcasts are delivered through the main looper, so this idle is what lets the
        // receiver see the message.
        idle(0);

        // The app's row overrides the tint with its blue and sets tone 2 and tab 2.
        assertEquals(Color.BLUE, prefs.getframetintcolor());
        assertEquals(2, prefs.gettonenumber());
        assertEquals(2, prefs.indexTab());
        // A stop followed by a start, so the lighting is restarted rather than only started.
        assertEquals(EdgeLightingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(EdgeLightingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Arrays.asList(CHAT), msgs);
    }

    @Test
    public void notificationsThatAreRepeatsFromAppsOffOrWithTheSwitchOffAreIgnored() {
        db.addDataItem(CHAT, String.valueOf(Color.BLUE), "mno", "0", "on");
        db.addDataItem(MAIL, String.valueOf(Color.GREEN), "mno", "0", "off");
        prefs.setservicecompleteoff(1);
        NotificationService s = Robolectric.buildService(NotificationService.class).create().get();
        s.onNotificationPosted(posted(CHAT));
        // The first notice from CHAT starts the lighting.
        assertNotNull(shadowOf(app).getNextStartedService());

        s.onNotificationPosted(posted(CHAT));   // the same package right after
        assertNull(shadowOf(app).getNextStartedService());
        s.onNotificationPosted(posted(MAIL));   // an app that is off
        assertNull(shadowOf(app).getNextStartedService());
        // MAIL's row is off, so its green never reaches the tint.
        assertEquals(Color.BLUE, prefs.getframetintcolor());
        prefs.setservicecompleteoff(0);
        s.onNotificationPosted(posted(CHAT));   // the service switch off
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayBlinksThroughTheColoursWithToneAndReflashesOnMsg() {
        lightingPrefs(Color.RED, Color.GREEN, Color.BLUE);
        db.addDataItem(CHAT, String.valueOf(Color.BLUE), "myes", "2", "on");
        // Created after the prefs are written, since the service reads them at creation.
        EdgeLightingService s = light();
        List<View> views = overlay(s);
        assertEquals(1, views.size());
        ImageView border = (ImageView) views.get(0);
        MediaPlayer first = s.player;
        assertTrue(first.isPlaying());
        // With tone setting 2, the player is prepared from tone3.
        assertEquals(R.raw.tone3, shadowOf(first).getSourceResId());
        idle(0);
        // Speed 100 steps the colour every 100 ms: red at 0 ms, then green at 100.
        assertEquals(Color.RED, shownColour(border));
        idle(100);
        assertEquals(Color.GREEN, shownColour(border));

        msg();                                  // another notification while it flashes
        // The reflash reuses the one border view instead of adding another.
        assertEquals(Arrays.asList((View) border), overlay(s));
        MediaPlayer second = s.player;
        assertSame(first, second);              // the app's tone, started again
        assertTrue(second.isPlaying());
        // Samples the colour after the reflash: red at 0 ms, green at 100, blue at 200 and red
        // again at 300. The last idle is 0, so the 400 ms step is checked on its own below.
        int[] seen = new int[4];
        for (int step = 0; step < 4; step++) {
            seen[step] = shownColour(border);
            idle(step < 3 ? 100 : 0);
        }
        assertArrayEquals(new int[] {Color.RED, Color.GREEN, Color.BLUE, Color.RED}, seen);
        assertTrue(second.isPlaying());
        idle(100);                              // last step: the tone stops, the border clears
        assertFalse(second.isPlaying());
        // The view stays in the window, but its drawable is no longer the coloured shape.
        assertFalse(border.getDrawable() instanceof ShapeDrawable);
        assertEquals(Arrays.asList((View) border), overlay(s));

        // With tone stop on, a reflash shows colour again but plays nothing.
        prefs.toneStop(true);
        msg();
        assertEquals(Arrays.asList((View) border), overlay(s));
        assertEquals(Color.RED, shownColour(border));
        assertFalse(s.player.isPlaying());

        // Removed from lights so that stopServices does not destroy it a second time.
        lights.remove(0).destroy();             // a destroyed service hears no more notices
        // Emptied first, so any entry after the next message could only come from a listener still
        // registered.
        EdgeLightingService.Listcalss.clear();
        msg();
        assertTrue(EdgeLightingService.Listcalss.isEmpty());
    }

    void msg() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Msg").putExtra("package", CHAT));
        idle(0);
    }

    @Test
    public void colourSlotsTakeTheTintForOneColourOrAnEmptyMixList() {
        // No colours, so tab 1 and a green tint.
        lightingPrefs();
        String[] single = new String[20];
        Arrays.fill(single, "#00FF00");
        // Each of the 20 colour slots holds the tint as a hex string.
        assertArrayEquals(single, light().colors);

        prefs.setIndexTab(2);                   // mix colours chosen, but none stored
        // An empty JSON list on tab 2 falls back to the same tint in every slot.
        assertArrayEquals(single, light().colors);
    }
}
