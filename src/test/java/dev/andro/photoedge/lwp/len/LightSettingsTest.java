package dev.andro.photoedge.lwp.len;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import dev.andro.photoedge.lwp.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10 (lighting settings) and 11 (mix colours), and the rules of their seek bars and colour list. */
@RunWith(RobolectricTestRunner.class)
public class LightSettingsTest {
    private static final String SERVICE = EdgeLightingService.class.getName();
    /**
     * The shadow records service starts and stops in order, and assertRestarted reads them from
     * here.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The host's media info for the seven tones, as MediaPlayer.create(context, R.raw.toneN) opens
     * them; each player made is kept.
     */
    @Before
    public void tones() {
        int[] tones = {R.raw.tone1, R.raw.tone2, R.raw.tone3, R.raw.tone4, R.raw.tone5, R.raw.tone6, R.raw.tone7};
        for (int id : tones) {
            // The URI must match what MediaPlayer.create builds: this package name and the
            // resource id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://dev.andro.photoedge.lwp/" + id),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void idle() {
        // Runs every task that is due now on the main looper, such as showing a dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A restart appears as one stop, then one start, of EdgeLightingService, and the stop flag is
     * cleared. Each read consumes a record, so every change must be checked right after it is
     * made.
     */
    private void assertRestarted() {
        assertEquals(SERVICE, app.getNextStoppedService().getComponent().getClassName());
        assertEquals(SERVICE, app.getNextStartedService().getComponent().getClassName());
        assertFalse(new Preferences(RuntimeEnvironment.getApplication()).getStop());
    }

    /** In the open colour picker, taps the swatch at index, then Select; returns that swatch's colour. */
    private static int pickSwatch(Activity a, int index) {
        idle();
        // The picker fragment is shown under the tag "default_color".
        AlertDialog picker = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("default_color")).getDialog();
        GridView grid = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        ColorPanelView swatch = grid.getChildAt(index).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view);
        int color = swatch.getColor();
        swatch.performClick();
        // The colour is stored only when Select is pressed, not when the swatch is tapped.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return color;
    }

    /** A finger on the seek bar, down and up at x (past either end picks that end). */
    private static void slide(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** A long press on row `from`, then a drag just past row `to`, then release. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Ends 10 px past the target row's top edge, in the direction of the drag, so the row
        // crosses into that place.
        float dy = list.getChildAt(to).getTop() - row.getTop() + (to > from ? 10 : -10);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held for one second, longer than the long-press timeout, so the drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two moves before release, so the drag sees movement before the finger lifts.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy, 0));
        }
        idle();
    }

    private static int[] storedColours() {
        // The mix colours are stored as a JSON array of ColorDto.
        ColorDto[] list = new Gson().fromJson(new Preferences(RuntimeEnvironment.getApplication()).getMultiColor(), ColorDto[].class);
        int[] colours = new int[list.length];
        for (int i = 0; i < list.length; i++) colours[i] = list[i].color;
        return colours;
    }

    private static MixColorActivity mixWith(int colours) {
        MixColorActivity a = Robolectric.buildActivity(MixColorActivity.class).setup().get();
        // Each press adds one colour; new colours start as Color.RED.
        for (int i = 0; i < colours; i++) a.findViewById(R.id.btn_add_color).performClick();
        idle();
        return a;
    }

    // Job 10: single colour, tone off, tone picked, each restarting the service; the mix row.
    @Test
    public void singleColourToneSwitchAndTonePickRestartTheServiceAndMixRowOpensMixColours() {
        SetLightActivity a = Robolectric.buildActivity(SetLightActivity.class).setup().get();
        Preferences p = new Preferences(a);
        a.findViewById(R.id.bg_color).performClick();
        int picked = pickSwatch(a, 3);
        assertEquals(picked, p.getframetintcolor());
        // Picking a single colour selects tab 1; the mix colours use tab 2.
        assertEquals(1, p.indexTab());
        assertRestarted();

        a.findViewById(R.id.switchonoff).performClick();
        assertTrue(p.toneStop());
        assertRestarted();

        // Tapping the switch while the tone is off opens the tone list instead of turning the tone
        // back on.
        a.findViewById(R.id.switchonoff).performClick();
        Dialog tones = ShadowDialog.getLatestDialog();
        idle();
        View row = ((RecyclerView) tones.findViewById(R.id.rv)).getChildAt(4);
        row.performClick();                                       // play
        // a call in a wrong state is an error from here, as on a device
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        row.performClick();                                       // pause
        row.performClick();                                       // play again
        assertTrue(players.get(0).isPlaying());
        // Cancelling the tone list releases the preview player; END is the state after release.
        tones.cancel();                                           // back: the preview ends
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        a.findViewById(R.id.switchonoff).performClick();
        tones = ShadowDialog.getLatestDialog();
        idle();
        ((RecyclerView) tones.findViewById(R.id.rv)).getChildAt(4).performClick();
        tones.findViewById(R.id.setbtn).performClick();
        // Row index 4 is stored as tone number 4.
        assertEquals(4, p.gettonenumber());
        assertFalse(p.toneStop());
        assertRestarted();
        assertFalse(tones.isShowing());

        a.findViewById(R.id.mixcolorrel).performClick();
        assertEquals(MixColorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Rule: each seek bar maps both ends of its range (duration 5-20, speed 100-500, thickness
    // 10-50, all four corners 1-60), and letting go restarts the service.
    @Test
    public void seekBarsStoreBothEndsOfTheirRangesAndRestartTheService() {
        SetLightActivity a = Robolectric.buildActivity(SetLightActivity.class).setup().get();
        Preferences p = new Preferences(a);
        int[] rows = {R.id.Durationrel, R.id.speedrel, R.id.thicknessrel, R.id.cornerrel};
        // There is one bar for the corners, but it sets all four corner values, as the check below
        // shows.
        int[] bars = {R.id.seek_duration, R.id.seek_speed, R.id.seek_thickness, R.id.seek_topleft};
        SeekBar[] seek = new SeekBar[4];
        for (int i = 0; i < 4; i++) {
            a.findViewById(rows[i]).performClick();
            seek[i] = ShadowDialog.getLatestDialog().findViewById(bars[i]);
        }
        idle();
        // ±10 000 px is past either end of every bar.
        for (int end : new int[]{10_000, -10_000}) {
            for (SeekBar bar : seek) {
                slide(bar, end);
                assertRestarted();
            }
            int[] stored = {p.getduration(), p.getspeed(), p.getthickness(),
                    p.gettCtopleft(), p.gettCtopright(), p.gettCbottomleft(), p.gettCbottomright()};
            assertArrayEquals(end > 0 ? new int[]{20, 500, 50, 60, 60, 60, 60} : new int[]{5, 100, 10, 1, 1, 1, 1}, stored);
        }
    }

    // Job 11: colours added, changed and dragged are stored in that order for tab 2, and the
    // lighting service fills its 20 slots from them, repeating the list.
    @Test
    public void mixColoursAddedChangedAndMovedFillTheServiceSlots() {
        // Overlay permission is granted before the service below is built.
        ShadowSettings.setCanDrawOverlays(true);
        MixColorActivity a = mixWith(3);
        RecyclerView list = a.findViewById(R.id.mix_color_list);
        list.getChildAt(1).performClick();
        int picked = pickSwatch(a, 3);
        // Row 1 is dragged above row 0, so the picked colour comes first.
        drag(list, 1, 0);
        a.findViewById(R.id.btn_mix_done).performClick();
        int[] order = {picked, Color.RED, Color.RED};
        assertArrayEquals(order, storedColours());
        assertEquals(2, new Preferences(a).indexTab());
        assertRestarted();
        assertTrue(a.isFinishing());

        EdgeLightingService service = Robolectric.buildService(EdgeLightingService.class).create().get();
        String[] slots = new String[20];
        // The 20 slots repeat the 3 colours: slot i gets order[i % 3], so slots 0, 3, 6 and so on
        // hold the picked colour. Each is written as #RRGGBB without alpha, so Color.RED becomes
        // "#FF0000".
        for (int i = 0; i < 20; i++) slots[i] = String.format("#%06X", 0xFFFFFF & order[i % 3]);
        assertArrayEquals(slots, service.colors);
    }

    // Rule: a drag of the first colour onto the last place moves it there, the others moving up.
    @Test
    public void firstColourDraggedToLastPlaceShiftsTheOthersUp() {
        MixColorActivity a = mixWith(3);
        RecyclerView list = a.findViewById(R.id.mix_color_list);
        list.getChildAt(1).performClick();
        int second = pickSwatch(a, 3);
        list.getChildAt(2).performClick();
        int third = pickSwatch(a, 6);
        // Dragging row 0 to row 2 moves the second and third colours up one place each.
        drag(list, 0, 2);
        a.findViewById(R.id.btn_mix_done).performClick();
        assertArrayEquals(new int[]{second, third, Color.RED}, storedColours());
    }

    // Rule: the service has 20 colour slots, so a 21st colour is refused.
    @Test
    public void aTwentyFirstColourIsRefused() {
        // 21 presses, but only 20 colours are kept.
        MixColorActivity a = mixWith(21);
        a.findViewById(R.id.btn_mix_done).performClick();
        assertEquals(20, storedColours().length);
    }
}
