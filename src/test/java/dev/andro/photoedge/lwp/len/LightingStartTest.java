/*
 * Drives the lighting start screen and its menu under Robolectric by clicking views and reading
 * the intents that the shadow activity and application record. The first test goes through the
 * overlay-permission dialog to the settings request, feeds the result back and checks that the
 * lighting service starts. The second checks the menu's two buttons. The third checks the
 * first-run defaults, that they survive a second launch, and the switch in both directions. Tests
 * read state through Preferences and through the static image the start screen exposes, so each
 * check comes after the click it depends on.
 */
package dev.andro.photoedge.lwp.len;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.ImageView;

import dev.andro.photoedge.lwp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 8 (lighting start) and 9 (lighting menu), and the start screen's first-run and toggle rules. */
@RunWith(RobolectricTestRunner.class)
public class LightingStartTest {
    /**
     * Shadow of the test application, which queues the service start and stop intents the screens
     * send. Each getNext call takes one intent off the queue, so a null result means nothing
     * further was sent.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private static lighting_StartActivity launch() {
        return Robolectric.buildActivity(lighting_StartActivity.class).setup().get();
    }

    /** The name of the image the switch shows. */
    private static String shownImage() {
        // Reads the static field that the start screen sets, so it reflects whichever screen
        // assigned it last, here the most recent launch.
        ImageView image = lighting_StartActivity.serviceonoffimage;
        // Maps the drawable's source resource id back to its entry name, such as service_on or
        // service_off.
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String opened(Activity a) {
        // Takes the next started activity off the shadow's queue, so two calls return two separate
        // launches.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private String service(Intent i) {
        return i.getComponent().getClassName();
    }

    // Job 8: without overlay permission the switch asks for it; the granted result starts the
    // service; "set light" then opens the lighting menu.
    @Test
    public void switchAsksForOverlayPermissionThenStartsServiceAndSetLightOpensMenu() {
        lighting_StartActivity a = launch();
        a.findViewById(R.id.serviceOnoff).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.continue_btn).performClick();
        // Only the dialog's continue button leads here, and request code 101 is the one the result
        // below must carry back.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:dev.andro.photoedge.lwp", asked.intent.getDataString());
        // Nothing is started before permission is granted.
        assertNull(app.getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, yet the service is expected to start, so this checks
        // that the screen acts on the granted overlay permission rather than on the code.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(EdgeLightingService.class.getName(), service(app.getNextStartedService()));
        assertFalse(new Preferences(a).getStop());
        assertEquals("service_on", shownImage());

        a.findViewById(R.id.setlight).performClick();
        assertEquals(NextActivity.class.getName(), opened(a));
    }

    // Job 9
    @Test
    public void menuOpensLightSettingsAndAppList() {
        NextActivity a = Robolectric.buildActivity(NextActivity.class).setup().get();
        a.findViewById(R.id.btn_set_light).performClick();
        assertEquals(SetLightActivity.class.getName(), opened(a));
        a.findViewById(R.id.btn_app_list).performClick();
        assertEquals(NotificationActivity.class.getName(), opened(a));
    }

    // Rules: defaults are written on the first run only (a second run keeps the service on), and
    // the switch turns the service on and off.
    @Test
    public void defaultsOnFirstRunOnlyAndSwitchTogglesBothWays() {
        // Permission is already granted, so the switch starts the service directly with no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        lighting_StartActivity first = launch();
        Preferences p = new Preferences(first);
        // Expected first-run defaults in the order of the getters below: tab 1, duration 15, speed
        // 400, thickness 35, red tint, four corner values of 10, tone 0 and mark-all 0.
        assertArrayEquals(new int[]{1, 15, 400, 35, Color.RED, 10, 10, 10, 10, 0, 0},
                new int[]{p.indexTab(), p.getduration(), p.getspeed(), p.getthickness(),
                        p.getframetintcolor(), p.gettCtopleft(), p.gettCtopright(),
                        p.gettCbottomleft(), p.gettCbottomright(), p.gettonenumber(), p.getmarkall()});
        assertTrue(p.getStop());
        assertFalse(p.isSingle());
        assertEquals("service_off", shownImage());

        first.findViewById(R.id.serviceOnoff).performClick();
        assertEquals(EdgeLightingService.class.getName(), service(app.getNextStartedService()));
        // Drains any stop intent the first press recorded, so the stop check at the end sees only
        // the second press.
        app.getNextStoppedService();

        lighting_StartActivity second = launch();
        // p reads the same stored preferences, so this shows the second launch kept the stop flag
        // the first press set instead of rewriting defaults.
        assertFalse(p.getStop());
        assertEquals("service_on", shownImage());

        second.findViewById(R.id.serviceOnoff).performClick();
        assertTrue(p.getStop());
        assertEquals("service_off", shownImage());
        assertEquals(EdgeLightingService.class.getName(), service(app.getNextStoppedService()));
        // Turning the switch off starts nothing new.
        assertNull(app.getNextStartedService());
    }
}
