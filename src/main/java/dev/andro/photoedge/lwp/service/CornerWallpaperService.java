/*
 * Runs the edge live wallpaper. Each engine reads its sizes, speed, colours and edge shape from
 * the shared settings file and draws frames in a loop posted to its Handler. onSurfaceChanged
 * fixes the drawing size and orientation, rebuilds the paints, gradient and outline, loads the
 * background and restarts the loop. onVisibilityChanged starts or stops the loop and resets the
 * animation clock. The keyguard state picks the border width, and a preference listener applies
 * setting changes while the engine runs.
 */
package dev.andro.photoedge.lwp.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import dev.andro.photoedge.lwp.R;
import dev.andro.photoedge.lwp.eu_consent_Helper;

import java.io.File;

/**
 * The edge live wallpaper. Its engine draws what SampleActivity previews: the rotating four-colour
 * gradient along the rounded screen edge, over the optional background image, following the
 * settings as they change.
 */
public class CornerWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call gives a new engine with its own state; engines share only the settings file
        // and bg.png.
        return new CornerEngine();
    }

    class CornerEngine extends Engine {

        /**
         * Drawing size in pixels, zero until onSurfaceChanged. height is the horizontal extent of
         * the drawing and width the vertical one.
         */
        int width;
        int height;

        /**
         * Border widths in pixels from the settings: thickness is used while unlocked and
         * border_size while locked. animation_speed sets how fast the gradient turns.
         */
        float thickness;
        float animation_speed;
        /**
         * Decoded from bg.png, or null when that file doesn't exist.
         */
        Bitmap bitmap;

        Paint paint;
        Paint maskPaint; // Fills everything outside the outline path with black
        Paint imagePaint;

        Canvas lockHardwareCanvas;
        SweepGradient sweepGradient;
        Path outlinePath;
        Path maskPath;

        long startTime; // Nanoseconds
        long lockTime;  // Nanoseconds
        /**
         * interactive is true only when the engine became visible while unlocked. locked follows
         * the keyguard on each frame.
         */
        boolean interactive;
        boolean visible;
        boolean locked;
        boolean landscape;

        /**
         * Created on the thread that runs onCreate. Frames and background loads are posted here,
         * so they run one at a time on that thread.
         */
        Handler handler;

        ColorMatrix colorMatrix;
        ColorMatrix colorMatrix1;
        ColorMatrixColorFilter colorMatrixColorFilter;

        int color1, color2, color3, color4;

        float rotation;
        SurfaceHolder surfaceHolder;
        float border_size;

        SharedPreferences preferences;
        SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;

        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                onDraw();
            }
        };

        Runnable bgRunnable = new Runnable() {
            @Override
            public void run() {
                setbgImg();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;

            preferences = getSharedPreferences(eu_consent_Helper.share_pref_key, Context.MODE_PRIVATE);
            // bg.png is loaded once the surface is ready, so a flag raised before now is spent.
            preferences.edit().putBoolean("newimage", false).apply();
            sharedPreferenceChangeListener = new changelistener();
            preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

            // Read as ints and kept as floats; the preference listener keeps them current.
            thickness = preferences.getInt("thiknesssize", 20);
            border_size = preferences.getInt("bordersizelockscreen", 20);
            animation_speed = preferences.getInt("animationspeed", 20);

            color1 = preferences.getInt("color.1", Color.argb(255, 236, 243, 27));
            color2 = preferences.getInt("color.2", Color.argb(255, 42, 146, 65));
            color3 = preferences.getInt("color.3", Color.argb(255, 180, 6, 183));
            color4 = preferences.getInt("color.4", Color.argb(255, 38, 36, 122));

            // The outline and gradient built here use a width and height that are still zero;
            // onSurfaceChanged rebuilds them at the real size.
            paint = new Paint();
            handler = new Handler();
            drawRectPlain();
            border_shade();
        }

        public void setbgImg() {
            // Runs on the handler, so a new bitmap replaces the old one between frames, and a
            // missing file clears the image.
            Context context = getApplicationContext();
            bitmap = new File(context.getFilesDir() + File.separator + "bg.png").exists() ?
                    BitmapFactory.decodeFile(context.getFilesDir() + File.separator + "bg.png") : null;
        }

        private void border_shade() {
            int[] colors = {color1, color2, color3, color4};
            // The gradient turns around the drawing's centre, with x at height / 2 and y at width
            // / 2. No positions are given, so the four colours are spread evenly. It is set on
            // paint, so it must be rebuilt whenever paint is replaced.
            sweepGradient = new SweepGradient(height / 2, width / 2, colors, null);
            paint.setShader(sweepGradient);
        }

        /**
         * Draws one frame on the engine's surface and, once it is posted, schedules the next. A
         * surface that can't be drawn on ends the loop until the surface or visibility changes.
         */
        public void onDraw() {
            if (visible) {
                try {
                    checkKeyguard();
                    lockHardwareCanvas = surfaceHolder.lockCanvas();
                    // The surface may keep the last frame, so each frame starts from black.
                    lockHardwareCanvas.drawColor(Color.BLACK);

                    // In landscape a drawing point (x, y) maps to (y, height - x), so drawing x
                    // runs up the screen and the portrait-shaped edge fits the landscape surface.
                    // For example, (0, 0) lands at the bottom-left corner.
                    if (landscape) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(-90);
                        matrix.postTranslate(0, height);
                        lockHardwareCanvas.setMatrix(matrix);
                    }

                    final long startDelay = 300000000;    // nanos
                    final long now = System.nanoTime();
                    // elapsedtime is the milliseconds since startTime plus a 300 ms delay, and it
                    // is negative during the delay. animProgress clamps it to 0..1000, so the
                    // border grows over one second once the delay has passed.
                    final int elapsedtime = (int) ((now - (startTime + startDelay)) / 1000000);
                    final int animProgress = Math.max(Math.min(elapsedtime, 1000), 0);
                    // Moves from border_size to thickness by time(). With border_size 20,
                    // thickness 40 and time() 0.5, the result is 30.
                    final float targetWidth = border_size + (thickness - border_size) * time();
                    // The curve is 0 at the start, so nothing is stroked. It rises past 1 and
                    // settles at 1 when animProgress reaches 1000, so the border briefly swells
                    // past targetWidth.
                    final float overshoot = (new OvershootInterpolator()).getInterpolation(animProgress / 1000.0F);
                    final float interpolation = targetWidth * overshoot;

                    // The image is drawn only when it has loaded and enableimage is on. It is
                    // centred on the drawing, so a larger bitmap runs equally past both sides.
                    if (bitmap != null && preferences.getBoolean("enableimage", false)) {
                        final float left = (height - bitmap.getWidth()) / 2;
                        final float top = (width - bitmap.getHeight()) / 2;
                        colorMatrix.postConcat(new ColorMatrix(colorMatrix1));
                        imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        lockHardwareCanvas.drawBitmap(bitmap, left, top, imagePaint);
                    }

                    // Rotation is in degrees: elapsedtime divided by (21 - animation_speed) to the
                    // power 1.3. Speed 20 gives 1 degree per millisecond; speed 10 gives about
                    // 0.044, since 11^1.3 is about 22.6.
                    rotation = (float) (elapsedtime / Math.pow(21.0F - animation_speed, 1.3d));

                    Matrix matrix = new Matrix();
                    // Turning the gradient's local matrix about the same centre spins the colours
                    // along the fixed outline without moving the path.
                    matrix.preRotate(rotation, height / 2, width / 2);
                    sweepGradient.setLocalMatrix(matrix);
                    paint.setStrokeWidth(interpolation);

                    // A near-zero width is skipped, since Paint draws stroke width 0 as a
                    // one-pixel hairline.
                    if (interpolation > 0.001F) {
                        lockHardwareCanvas.drawPath(outlinePath, paint);
                    }
                    // Fill everything outside the outline with black
                    lockHardwareCanvas.drawPath(maskPath, maskPaint);
                    surfaceHolder.unlockCanvasAndPost(lockHardwareCanvas);
                    // Posting the next frame at once keeps the loop going until a visibility or
                    // surface change removes drawRunnable.
                    handler.post(drawRunnable);
                } catch (Exception e) {
                }
            }
        }

        public void checkKeyguard() {
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            // Only a change from locked to unlocked moves lockTime; staying unlocked leaves it as
            // it was.
            final boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
            if (locked) {
                this.locked = true;
            } else if (this.locked) {
                // Remember when the device became unlocked.
                this.locked = false;
                lockTime = System.nanoTime();
            }
        }

        /**
         * Returns the share of the way from border_size to thickness: 0 while locked, 1 when the
         * engine became visible unlocked, and otherwise a ramp from lockTime. Elapsed nanoseconds
         * are cut to whole milliseconds first, so 250 ms after unlocking the 500 ms ramp gives
         * 0.5.
         */
        private float time() {
            if (locked) {
                return 0.0F;
            } else if (interactive) {
                return 1.0F;
            } else if (lockTime - startTime < 200000000) {
                // Unlocked shortly after becoming visible: grow the border quickly.
                return Math.min(1.0F, (System.nanoTime() - lockTime) / 1000000 / 120F);
            } else {
                return Math.min(1.0F, (System.nanoTime() - lockTime) / 1000000 / 500F);
            }
        }

        private void drawRectPlain() {
            final float curveTop = preferences.getInt("curvetop", 70);
            final float curveBottom = preferences.getInt("curvebottom", 70);
            final float notchHeight = preferences.getInt("notchheight", 50);
            // The stored notch width is doubled here, so the default 100 gives 200 pixels.
            final float notchWidth = preferences.getInt("notchwidth", 100) * 2;
            final float notchradiustop = preferences.getInt("notchradiustop", 40);
            final float notchradiusbottom = preferences.getInt("notchradiusbottom", 0);
            // The path runs one pixel past every side of the drawing: from -1 to height + 1 across
            // and from -1 to width + 1 down.
            final float pathWidth = height + 2;
            final float pathHeight = width + 2;
            final float topEdge = (pathWidth - (curveTop + curveTop));
            // notchSide is the straight top length on each side of the notch. With height 200,
            // curveTop 10 and a notch width of 40, topEdge is 182 and notchSide is 71.
            final float notchSide = (topEdge - notchWidth) / 2.0F;

            outlinePath = new Path();
            // The path starts on the right side just below the top-right corner. It goes
            // anticlockwise on screen through the top-right corner, the top edge, the left side
            // and the bottom, then up the right side to close.
            outlinePath.moveTo(pathWidth - 1.0F, curveTop - 1.0F);
            outlinePath.rQuadTo(0.0F, -curveTop, -curveTop, -curveTop);

            // The notch is cut only in portrait. Its horizontal steps add up to notchSide +
            // notchWidth + notchSide, which is topEdge. Its vertical steps go down notchHeight and
            // back up, so the corner after it starts where the plain top edge would end.
            if (!landscape && preferences.getBoolean("enablenotch", false)) {
                outlinePath.rLineTo(-notchSide + notchradiustop, 0.0F);
                outlinePath.rQuadTo(-notchradiustop, 0.0F, -notchradiustop, notchradiustop);
                outlinePath.rLineTo(0.0F, notchHeight - notchradiustop - notchradiusbottom);
                outlinePath.rQuadTo(0.0F, notchradiusbottom, -notchradiusbottom, notchradiusbottom);
                outlinePath.rLineTo(-notchWidth + notchradiusbottom + notchradiusbottom, 0.0F);
                outlinePath.rQuadTo(-notchradiusbottom, 0.0F, -notchradiusbottom, -notchradiusbottom);
                outlinePath.rLineTo(0.0F, -notchHeight + notchradiustop + notchradiusbottom);
                outlinePath.rQuadTo(0.0F, -notchradiustop, -notchradiustop, -notchradiustop);
                outlinePath.rLineTo(-notchSide + notchradiustop, 0.0F);
            } else {
                outlinePath.rLineTo(-topEdge, 0.0F);
            }

            outlinePath.rQuadTo(-curveTop, 0.0F, -curveTop, curveTop);
            outlinePath.rLineTo(0.0F, pathHeight - (curveTop + curveBottom));
            outlinePath.rQuadTo(0.0F, curveBottom, curveBottom, curveBottom);
            outlinePath.rLineTo(pathWidth - (curveBottom + curveBottom), 0.0F);
            outlinePath.rQuadTo(curveBottom, 0.0F, curveBottom, -curveBottom);
            outlinePath.rLineTo(0.0F, -(pathHeight - (curveBottom + curveTop)));
            outlinePath.close();

            // The mask is a copy whose inverse fill covers everything outside the outline. Drawn
            // last in black, it hides the outer half of the stroke and any image beyond the
            // rounded corners and the notch.
            maskPath = new Path(outlinePath);
            maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceHolder = holder;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.height = height;
                this.width = width;
                landscape = true;
            } else {
                // Stored swapped, so height is always the horizontal extent of the drawing.
                this.height = width;
                this.width = height;
                landscape = false;
            }

            // Paints are rebuilt on every surface change. paint is replaced here, so border_shade
            // below must run after this to put the gradient back on it.
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(getResources().getColor(R.color.black));

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.white));

            imagePaint = new Paint();
            imagePaint.setColor(getResources().getColor(R.color.white));

            colorMatrix = new ColorMatrix();
            colorMatrix1 = new ColorMatrix();
            colorMatrix.postConcat(colorMatrix1);
            colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            imagePaint.setColorFilter(colorMatrixColorFilter);

            // The gradient and outline are rebuilt only after the size is set, since both depend
            // on width and height.
            border_shade();
            drawRectPlain();
            // The background load and the frame are posted, not run, so they follow this call.
            // Removing drawRunnable first keeps a single draw loop.
            handler.post(bgRunnable);
            handler.removeCallbacks(drawRunnable);
            handler.post(drawRunnable);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // The clock restarts each time the wallpaper becomes visible, so the border grows
                // again after the 300 ms delay and the rotation starts over.
                startTime = System.nanoTime();
                checkKeyguard();
                // interactive is fixed only here. If the device is locked now, it stays false
                // until the next time the wallpaper becomes visible, and unlocking ramps the
                // border from lockTime.
                interactive = !locked;
                if (interactive) {
                    lockTime = 0;
                }
                handler.removeCallbacks(drawRunnable);
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops every pending frame and background load, then stops listening, so nothing
            // posted or notified runs after this.
            handler.removeCallbacksAndMessages(null);
            preferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        }

        class changelistener implements SharedPreferences.OnSharedPreferenceChangeListener {

            @Override
            public final void onSharedPreferenceChanged(final SharedPreferences shared_pref, final String key) {
                // Geometry keys rebuild the outline at the current size, and the next frame draws
                // it.
                if (key.equals("enablenotch") || key.equals("curvetop") || key.equals("curvebottom")
                        || key.equals("notchwidth") || key.equals("notchheight") || key.equals("notchradiustop")
                        || key.equals("notchradiusbottom") || key.equals("notchfullnessbottom")) {
                    drawRectPlain();
                } else if (key.equals("newimage")) {
                    // Turned off again here, so the next image raises it anew.
                    if (preferences.getBoolean("newimage", false)) {
                        preferences.edit().putBoolean("newimage", false).apply();
                    }
                    // Removing before posting keeps at most one background load pending, even when
                    // the reset above sends this listener a second newimage change.
                    handler.removeCallbacks(bgRunnable);
                    handler.post(bgRunnable);
                } else if (key.equals("thiknesssize")) {
                    // Widths and speed are only stored here; the next frame reads them.
                    thickness = shared_pref.getInt("thiknesssize", 20);
                } else if (key.equals("bordersizelockscreen")) {
                    border_size = shared_pref.getInt("bordersizelockscreen", 20);
                } else if (key.equals("animationspeed")) {
                    animation_speed = shared_pref.getInt("animationspeed", 10);
                } else if (key.equals("color.1")) {
                    color1 = shared_pref.getInt("color.1", Color.argb(255, 236, 243, 27));
                    // border_shade builds a new gradient from all four colours and sets it on
                    // paint.
                    border_shade();
                } else if (key.equals("color.2")) {
                    color2 = shared_pref.getInt("color.2", Color.argb(255, 42, 146, 65));
                    border_shade();
                } else if (key.equals("color.3")) {
                    color3 = shared_pref.getInt("color.3", Color.argb(255, 180, 6, 183));
                    border_shade();
                } else if (key.equals("color.4")) {
                    color4 = shared_pref.getInt("color.4", Color.argb(255, 38, 36, 122));
                    border_shade();
                }
            }
        }
    }
}
