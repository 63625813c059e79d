/*
 * Tests of the live-wallpaper engine, the wallpaper chooser, and the background pick-and-crop
 * flow, including generateBitmap's rules. The engine is driven by hand through its lifecycle calls
 * and draws into BitmapHolder, so the test can read pixels from the last frame. Frames advance one
 * main-looper task at a time. The background is passed to the engine through bg.png in the files
 * directory and through flags in the shared preferences file the app uses. generateBitmap writes
 * that file and sets "newimage", and the engine and activities both read these preferences.
 */
package dev.andro.photoedge.lwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.CompoundButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import dev.andro.photoedge.lwp.service.CornerWallpaperService;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (live wallpaper) and 6 (background), with generateBitmap's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * The Robolectric application. Its cache directory holds the test pictures, and its files
     * directory is where bg.png is expected.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opens the app's own preferences file by its shared key in private mode (0), so values
     * written here are the ones the engine and activities read.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(eu_consent_Helper.share_pref_key, 0);

    /** The host's surface: a canvas over a bitmap that keeps the last frame. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * The size matches getSurfaceFrame and the onSurfaceChanged call. Every lockCanvas draws
         * into this one bitmap, so pixels read after a frame show what was drawn last.
         */
        final Bitmap frame = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        public Canvas lockCanvas() { return new Canvas(frame); }
        public Canvas lockCanvas(Rect r) { return lockCanvas(); }
        /**
         * Posting does nothing because the drawing is already in the bitmap.
         */
        public void unlockCanvasAndPost(Canvas c) {}
        public void addCallback(Callback c) {}
        public void removeCallback(Callback c) {}
        public boolean isCreating() { return false; }
        public void setType(int t) {}
        public void setFixedSize(int w, int h) {}
        public void setSizeFromLayout() {}
        public void setFormat(int f) {}
        public void setKeepScreenOn(boolean b) {}
        public Rect getSurfaceFrame() { return new Rect(0, 0, 200, 400); }
        public Surface getSurface() { return null; }
    }

    /**
     * Runs only the next queued main-looper task. The assertions count on the engine's drawing
     * being scheduled there, so each call advances drawing by one step.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void engineDrawsBorderFollowingSettingsAndBackground() throws Exception {
        SetBackgroundActivity bg = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        // The red background is stored before the engine exists, so the engine must load the
        // stored picture when it starts.
        SetBackgroundActivity.generateBitmap(picture("red.png", 200, 400, Color.RED), bg); // before the engine
        // commit writes synchronously, so the flag is in place before the engine is created and
        // reads it.
        prefs.edit().putBoolean("enableimage", true).commit();
        WallpaperService.Engine engine =
                Robolectric.buildService(CornerWallpaperService.class).create().get().onCreateEngine();
        BitmapHolder holder = new BitmapHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, 200, 400);
        engine.onVisibilityChanged(true);
        Thread.sleep(1400); // the stroke grows in over 1.3 s after becoming visible
        frame();
        frame();
        frame();
        // x = 4 at half height (200) lies in the left border strip. Full alpha and a colour other
        // than black show the stroke is drawn there opaquely.
        int edge = holder.frame.getPixel(4, 200);
        assertEquals(255, Color.alpha(edge));
        assertNotEquals(Color.BLACK, edge);
        // (100, 200) is the middle of the 200x400 frame, well inside the border.
        assertEquals(Color.RED, holder.frame.getPixel(100, 200)); // the background inside the border
        SetBackgroundActivity.generateBitmap(picture("green.png", 200, 400, Color.GREEN), bg); // while it runs
        frame();
        frame();
        frame();
        assertEquals(Color.GREEN, holder.frame.getPixel(100, 200));

        int blue = Color.rgb(0, 0, 255);
        // All four colour keys get the same value, so the left edge reads blue whichever key it is
        // drawn from.
        prefs.edit().putInt("color.1", blue).putInt("color.2", blue).putInt("color.3", blue)
                .putInt("color.4", blue).commit();
        frame();
        assertEquals(blue, holder.frame.getPixel(4, 200));
        assertEquals(Color.BLACK, holder.frame.getPixel(4, 4)); // masked outside the rounded corner

        prefs.edit().putInt("curvetop", 0).commit();
        frame();
        assertEquals(blue, holder.frame.getPixel(4, 4)); // square corner: the border reaches it

        // The stroke becomes thinner and the background is turned off. The holder keeps the
        // previous frame, so black at both points shows each frame clears the whole bitmap before
        // drawing, rather than painting over the old one.
        prefs.edit().putInt("thiknesssize", 2).putBoolean("enableimage", false).commit();
        frame();
        assertEquals(Color.BLACK, holder.frame.getPixel(4, 200)); // no pixel of the wider stroke is left
        assertEquals(Color.BLACK, holder.frame.getPixel(100, 200));
        // Ends the engine so its scheduled drawing stops after the test.
        engine.onDestroy();
    }

    @Test
    public void setWallpaperOpensChooserWithService() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click should start the system's live-wallpaper chooser with this app's service
        // preselected.
        home.findViewById(R.id.layout_setwallpaper).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
        // The component extra must name CornerWallpaperService in this package for the chooser to
        // offer the right wallpaper.
        assertEquals(new ComponentName(home, CornerWallpaperService.class),
                i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /**
     * Writes a solid-colour PNG of the given size to the cache directory and returns its file Uri.
     * A colour of 0 gives a fully transparent picture, used where only the size or the file
     * matters.
     */
    private Uri picture(String name, int w, int h, int colour) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void backgroundPickCropAndSwitch() throws Exception {
        SetBackgroundActivity a = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.layout_selectbg).performClick();
        ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
        // The result for request code 101 is what the activity treats as the picked image.
        assertEquals(101, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri picked = picture("picked.png", 50, 80, 0);
        // receiveResult hands the result to the activity under the chooser's request code, as if
        // the user had picked this file.
        sa.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        // The ratio option should open UCrop on the picked picture, and the result comes back
        // under UCrop.REQUEST_CROP.
        options.findViewById(R.id.rel_ratio).performClick();
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // The crop result carries only the output Uri. Handling it is expected to write bg.png,
        // set "newimage" and show the toast.
        sa.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picture("cropped.png", 50, 80, 0)));
        assertTrue(new File(a.getFilesDir(), "bg.png").exists());
        assertTrue(prefs.getBoolean("newimage", false));
        assertEquals("Set Background Successfully!", ShadowToast.getTextOfLatestToast());

        ((CompoundButton) a.findViewById(R.id.switchImage)).performClick();
        // After the click, "enableimage" is true in the preferences the engine reads.
        assertTrue(prefs.getBoolean("enableimage", false));
    }

    @Test
    public void generateBitmapScalesLargePictureToScreenAndIgnoresNonPicture() throws Exception {
        Activity a = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        File bg = new File(a.getFilesDir(), "bg.png");
        File text = new File(a.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        // The bytes cannot be decoded as an image, so no bg.png is written and "newimage" stays
        // false.
        SetBackgroundActivity.generateBitmap(Uri.fromFile(text), a);
        assertFalse(bg.exists());
        assertFalse(prefs.getBoolean("newimage", false));

        Point screen = new Point();
        // The real display size, the target generateBitmap is expected to scale to.
        a.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // For a screen of w by h, the picture is 3w by 2h, and the file comes back exactly w by h.
        // Width shrinks by 3 and height by 2, so both sides are fitted to the screen without
        // keeping the picture's proportions.
        SetBackgroundActivity.generateBitmap(picture("big.png", screen.x * 3, screen.y * 2, 0), a);
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(bg));
        assertEquals(screen.x, written.getWidth());
        assertEquals(screen.y, written.getHeight());
    }
}
