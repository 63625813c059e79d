/*
 * Robolectric tests of three startup and push behaviours: the start screen's routing buttons, the
 * push service's notifications and which screen each one opens, and the installer check. The tests
 * read ids and the installer flag through eu_consent_Helper and FastSave, after the
 * Robolectric-created application has already run its startup. The push test depends on call
 * order: REMOVE_ADS is set to true, a message is delivered, then the flag is cleared before two
 * more deliveries. Opened screens are read through started(), which consumes one recorded start
 * per call.
 */
package dev.andro.photoedge.lwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.RemoteMessage;
import dev.andro.photoedge.lwp.firebase.MyFireBaseMessagingService;
import dev.andro.photoedge.lwp.len.lighting_StartActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 1 (start) and 15 (push), with the installer check. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPushTest {
    /**
     * The Robolectric application that builds intents, reaches the notification service and holds
     * the shadowed PackageManager used by the installer test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next recorded activity start and returns its class name, or null when nothing is
     * queued. Each call consumes one entry, so reading it right after a click returns the start
     * that click caused.
     */
    private static String started(ShadowActivity a) {
        Intent next = a.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startSplitsIdsStoresInstallerCheckAndOpensBothParts() {
        // Nothing in this test sets these fields, so they are expected to be filled already by the
        // application's own startup before any test runs.
        assertEquals("placeholder-interstitial", eu_consent_Helper.admob_interstial_ad_id);
        assertEquals("placeholder-firebase-key", eu_consent_Helper.firebase_key);
        assertEquals("placeholder-fb-interstitial", eu_consent_Helper.fb_interstitial_id);
        // stored as false (sideloaded): the default given here would otherwise come back
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true));

        // The AnotherActivity extra names a screen that does not exist, so the routing step has
        // nothing to open.
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(app, StartActivity.class).putExtra("AnotherActivity", "NoSuchActivity")).setup().get();
        ShadowActivity s = shadowOf(start);
        assertNull(started(s)); // an unknown name just shows the start screen
        // Each click is followed at once by started(), so each assertion checks exactly one start.
        start.findViewById(R.id.btn_wallpaper).performClick();
        assertEquals(HomeActivity.class.getName(), started(s));
        start.findViewById(R.id.btn_lighting).performClick();
        assertEquals(lighting_StartActivity.class.getName(), started(s));
    }

    @Test
    public void pushPostsNotificationOpeningNamedScreenUnlessAdsRemoved() {
        // create() runs the service's onCreate, so onMessageReceived can be called directly
        // without a real push.
        MyFireBaseMessagingService service =
                Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        // The shadow keeps every posted notification, so size() counts them across the whole test.
        ShadowNotificationManager nm =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Map<String, String> data = new HashMap<>();
        data.put("message", "Hello");
        data.put("AnotherActivity", "SettingActivity");
        // The same message object is delivered again after REMOVE_ADS is cleared, so both
        // deliveries carry identical data.
        RemoteMessage push = new RemoteMessage("sender", data, null);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        service.onMessageReceived(push);
        assertEquals(0, nm.size());

        // With ads allowed, the reused message and a second one with different text are delivered.
        // A count of 2 means each post kept its own entry and did not replace the other.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        service.onMessageReceived(push);
        Map<String, String> second = new HashMap<>();
        second.put("message", "Background");
        second.put("AnotherActivity", "SetBackgroundActivity");
        service.onMessageReceived(new RemoteMessage("sender", second, null));
        assertEquals(2, nm.size());
        for (Notification n : nm.getAllNotifications()) { // each opens its own screen
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            // The saved intent is the one wrapped in the notification's PendingIntent, which is
            // what a tap would start.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
            // Starting StartActivity with that intent should forward to the screen named in the
            // push. The text tells the two apart: "Hello" was sent with SettingActivity and
            // "Background" with SetBackgroundActivity.
            StartActivity start = Robolectric.buildActivity(StartActivity.class, open).setup().get();
            assertEquals((text.equals("Hello") ? SettingActivity.class : SetBackgroundActivity.class).getName(),
                    started(shadowOf(start)));
        }
    }

    @Test
    public void installerCheckAcceptsOnlyTheStore() {
        String pkg = app.getPackageName(); // the installer is set through the shadowed PackageManager
        assertFalse(FireBaseInitializeApp.verifyInstallerId(app)); // unknown (null) installer
        // The store's installer name is the one value expected to pass.
        app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        assertTrue(FireBaseInitializeApp.verifyInstallerId(app));
        // A different installer name fails even though an installer is now set, so having any
        // installer is not enough.
        app.getPackageManager().setInstallerPackageName(pkg, "com.example.othershop");
        assertFalse(FireBaseInitializeApp.verifyInstallerId(app));
    }
}
