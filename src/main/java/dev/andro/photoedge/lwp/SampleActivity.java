/*
 * Shows an animated, colour-cycling border traced around the screen's outline on a SurfaceView,
 * with an optional centred background image and an optional notch cut into the top edge. Stored
 * preferences supply the stroke sizes, speed, four gradient colours and the corner and notch
 * geometry, and a change listener updates the fields or rebuilds the path and shader as they
 * change. surfaceChanged must run before frames draw, since it sets the dimensions and creates the
 * paints, colour matrices, gradient and outline that onDraw uses. drawRunnable calls onDraw, which
 * locks the canvas, works out stroke width and gradient rotation from time since visibility and
 * the keyguard state, draws the frame, posts it and queues drawRunnable again, so frames repeat
 * until the callbacks are removed.
 */
package dev.andro.photoedge.lwp;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import com.appizona.yehiahd.fastsave.FastSave;

import java.io.File;

public class SampleActivity extends AppCompatActivity
        implements SurfaceHolder.Callback {

    public static Activity sample_activity;

    /**
     * Once surfaceChanged has run, height is the horizontal extent of the drawing coordinates and
     * width the vertical one: in portrait they take the surface size swapped, and in landscape the
     * canvas is rotated so the same layout applies.
     */
    int width;
    int height;

    /**
     * thickness is the stroke width reached once unlocked and border_size the width while locked;
     * time() blends between them.
     */
    float     thickness;
    float     animation_speed;
    Bitmap    bitmap;

    Paint  paint;
    Paint  maskPaint; // Fills everything outside the outline path with black
    Paint  imagePaint;

    Canvas lockHardwareCanvas;
    SweepGradient	sweepGradient;
    Path			outlinePath;
    Path 			maskPath;

    long startTime; // Nanoseconds
    long lockTime;  // Nanoseconds
    /**
     * Set when the device was already unlocked as the border became visible, which makes time()
     * return 1 at once.
     */
    boolean interactive;
    boolean visible;
    boolean locked;
    boolean landscape;

    Handler		handler;

    /**
     * colorMatrix feeds the image filter; onDraw concatenates colorMatrix1 onto it each frame, so
     * the effect builds up across frames.
     */
    ColorMatrix colorMatrix;
    ColorMatrix colorMatrix1;
    ColorMatrixColorFilter colorMatrixColorFilter;

    int color1, color2, color3, color4;

    float      rotation;
    SurfaceView 		surfaceView;
    SurfaceHolder 		surfaceHolder;
    float 	border_size;

    SharedPreferences 							preferences;
    SharedPreferences.OnSharedPreferenceChangeListener	sharedPreferenceChangeListener;

    /**
     * drawRunnable draws one frame and posts itself again.
     */
    Runnable drawRunnable = new Runnable() {

        @Override
        public void run() {

            onDraw();

        }
    };

    /**
     * bgRunnable (re)loads the background image.
     */
    Runnable bgRunnable = new Runnable() {

        @Override
        public void run() {

            setbgImg();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        // Static reference that the consent process is given in AdMobConsent.
        sample_activity = SampleActivity.this;

        try {

            surfaceView = findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            preferences = getSharedPreferences(eu_consent_Helper.share_pref_key, Context.MODE_PRIVATE);
            sharedPreferenceChangeListener = new changelistener();
            preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

            // Stored as ints, kept as floats for the stroke and rotation arithmetic.
            thickness = preferences.getInt("thiknesssize", 20);
            border_size = preferences.getInt("bordersizelockscreen", 20);
            animation_speed = preferences.getInt("animationspeed", 20);

            color1 = preferences.getInt("color.1", Color.argb(255, 236, 243, 27));
            color2 = preferences.getInt("color.2", Color.argb(255, 42, 146, 65));
            color3 = preferences.getInt("color.3", Color.argb(255, 180, 6, 183));
            color4 = preferences.getInt("color.4", Color.argb(255, 38, 36, 122));

            paint = new Paint();
            handler = new Handler();

            // No surface exists yet and width and height are still 0, so the outline and gradient
            // built next are rebuilt by surfaceChanged.
            onVisibilityChanged(true);
            drawRectPlain();
            border_shade();

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Let the window extend beyond the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    public void setbgImg() {

        Context context = getApplicationContext();
        // bitmap is null when the file is missing, which turns image drawing off in onDraw.
        bitmap = new File(context.getFilesDir() + File.separator + "bg.png").exists() ?
                BitmapFactory.decodeFile(context.getFilesDir() + File.separator + "bg.png") : null;

    }

    private void border_shade() {

        int[] colors = { color1, color2, color3, color4 };

        // A null positions array spaces the four colours evenly around the sweep, centred on the
        // middle of the drawing coordinates.
        sweepGradient = new SweepGradient(height/2, width/2, colors, null);
        paint.setShader(sweepGradient);

    }

    public void onDraw() {

        if (visible) {

            checkKeyguard();

            lockHardwareCanvas = surfaceHolder.lockCanvas();

            // Rotating -90 then shifting by height maps a point (x, y) to (y, height - x), so the
            // portrait-style outline fills a landscape screen.
            if (landscape) {

                Matrix matrix = new  Matrix();
                matrix.preRotate(-90);
                matrix.postTranslate(0, height);
                lockHardwareCanvas.setMatrix(matrix);

            }

            final long startDelay = 300000000;    // nanos

            final long now = System.nanoTime();
            // Milliseconds since startTime plus the 300 ms delay; negative during that delay, so
            // animProgress stays 0, and at 800 ms after visibility it is 500.
            final int elapsedtime  = (int)((now-(startTime+startDelay))/1000000);
            final int animProgress = Math.max(Math.min(elapsedtime, 1000), 0);
            // With border_size 20, thickness 40 and time() at 0.5 the width is 20 + 20 * 0.5 = 30.
            final float targetWidth = border_size + (thickness - border_size) * time();

            // The overshoot curve passes 1 before settling at exactly 1 when animProgress reaches
            // 1000, so the stroke briefly swells past its target.
            final float overshoot = (new OvershootInterpolator()).getInterpolation(animProgress/1000.0F);
            final float interpolation = targetWidth * overshoot;

            if (bitmap != null && preferences.getBoolean("enableimage", false)) {

                // Both differences are integers and divide before the float conversion, centring
                // the bitmap in the drawing coordinates.
                final float left = (height - bitmap.getWidth()) / 2;
                final float top = (width - bitmap.getHeight()) / 2;

                colorMatrix.postConcat(new ColorMatrix(colorMatrix1));
                imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                lockHardwareCanvas.drawBitmap(bitmap, left, top, imagePaint);

            }

            // Degrees per millisecond are 1 / (21 - speed)^1.3: speed 20 gives 1 degree per ms,
            // speed 1 about 0.02.
            rotation = (float)(elapsedtime/Math.pow(21.0F-animation_speed,1.3d));

            Matrix matrix = new Matrix();
            matrix.preRotate(rotation, height/2, width/2);
            sweepGradient.setLocalMatrix(matrix);
            paint.setStrokeWidth(interpolation);

            // The handler was created on the main thread, so this body runs there directly. The
            // black mask is drawn after the stroke, which hides the half of the stroke lying
            // outside the outline. If any call throws, the frame is dropped and drawRunnable is
            // not posted again, so the loop stops.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (interpolation > 0.001F) {

                            lockHardwareCanvas.drawPath(outlinePath, paint);

                        }

                        // Fill everything outside the outline with black
                        lockHardwareCanvas.drawPath(maskPath, maskPaint);
                        surfaceHolder.getSurface().unlockCanvasAndPost(lockHardwareCanvas);
                        handler.post(drawRunnable);

                    } catch (Exception e) {

                    }

                }

            });

        }

    }

    public void checkKeyguard() {

        final Context context = getApplicationContext();

        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // The local flag is the current state; the field keeps the previous one so the unlock
        // transition can be detected.
        final boolean locked = keyguardManager.inKeyguardRestrictedInputMode();

        if (locked) {

            this.locked = true;

        } else {

            // Remember when the device became unlocked.
            if (this.locked) {

                this.locked = false;
                lockTime = System.nanoTime();

            }

        }

    }

    /**
     * Returns the 0..1 blend between border_size and thickness: 0 while locked, 1 if unlocked when
     * visibility began, otherwise a ramp from the moment of unlock.
     */
    private float time() {

        float time;

        if (locked) {

            time = 0.0F;

        } else if (interactive) {

            time = 1.0F;

        } else {

            // With the slower ramp, 250 ms after unlocking gives 250 / 500 = 0.5; elapsed
            // nanoseconds become whole milliseconds before the float division.
            if (lockTime - startTime < 200000000) {

                // Unlocked shortly after becoming visible: grow the border quickly.
                time = Math.min(1.0F, (System.nanoTime()-lockTime)/1000000/120F);

            } else {

                // Otherwise grow the border more slowly.
                time = Math.min(1.0F, (System.nanoTime()-lockTime)/1000000/500F);

            }

        }

        return time;

    }

    /**
     * Traces the screen outline clockwise-opposite from the top of the right edge: a rounded
     * top-right corner, the top edge or notch, then the left, bottom and right edges with rounded
     * corners, closing where it began.
     */
    private void drawRectPlain() {

        final float curveTop = preferences.getInt("curvetop", 70);
        final float curveBottom = preferences.getInt("curvebottom", 70);
        final float notchHeight = preferences.getInt("notchheight", 50);
        final float notchWidth = preferences.getInt("notchwidth", 100) * 2;
        final float notchradiustop = preferences.getInt("notchradiustop", 40);
        final float notchradiusbottom = preferences.getInt("notchradiusbottom", 0);
        // The extra 2 makes the path run from -1 to height + 1 across and -1 to width + 1 down.
        final float pathWidth = height + 2;
        final float pathHeight = width + 2;
        final float topEdge = (pathWidth - (curveTop + curveTop));
        // With height 1080 and defaults, pathWidth is 1082, topEdge 942, notchWidth 200 and
        // notchSide 371, the straight run either side of the notch.
        final float notchSide = (topEdge - notchWidth) / 2.0F;
        preferences.getInt("notchfullnessbottom", 25);

        outlinePath = new Path();
        outlinePath.moveTo(pathWidth - 1.0F, curveTop - 1.0F);
        outlinePath.rQuadTo(0.0F, -curveTop, -curveTop, -curveTop);

        // The notch is drawn only in portrait and when enabled; its horizontal steps total 2 *
        // notchSide + notchWidth = topEdge, and its vertical steps go down notchHeight and back.
        if (!landscape && preferences.getBoolean("enablenotch", false)) {

            outlinePath.rLineTo(-notchSide + notchradiustop, 0.0F);
            outlinePath.rQuadTo(-notchradiustop,0.0F, -notchradiustop, notchradiustop);
            outlinePath.rLineTo(0.0F, notchHeight-notchradiustop-notchradiusbottom);
            // The bottom of the notch is shortened by both bottom radii, which its two bottom
            // corner curves take up.
            outlinePath.rQuadTo(0.0F, notchradiusbottom, -notchradiusbottom, notchradiusbottom);
            outlinePath.rLineTo(-notchWidth+notchradiusbottom+notchradiusbottom, 0.0F);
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

        // Inverse even-odd filling of a copy of the outline paints only outside it, covering
        // corners and notch in black.
        maskPath = new Path(outlinePath);
        maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        handler.post(drawRunnable);

    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        // Portrait stores the surface size swapped so height is always the horizontal drawing
        // extent, matching the landscape canvas rotation.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.height = height;
            this.width = width;

            landscape = true;

        } else {

            this.height = width;
            this.width = height;

            landscape = false;

        }

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getResources().getColor(R.color.black));

        // paint is replaced here, so border_shade must follow to put the shader on the new
        // instance.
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

        // Both depend on the width and height just set, so they rebuild after them.
        border_shade();
        drawRectPlain();

        // Loading is posted so decoding runs after this callback returns.
        handler.post(bgRunnable);

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        // Only pending draws are removed; a frame already running still completes.
        handler.removeCallbacks(drawRunnable);

    }

    /**
     * onVisibilityChanged()
     *
     * @param visible whether drawing is visible and should run.
     *
     */
    public final void onVisibilityChanged(final boolean visible) {

        // Becoming visible restarts the entrance animation by resetting startTime and reading the
        // keyguard state before the first frame.
        this.visible = visible;
        if (visible) {

            startTime = System.nanoTime();
            checkKeyguard();

            interactive = !locked;
            if (interactive) {

                lockTime = 0;

            }

            handler.post(drawRunnable);

        } else {

            handler.removeCallbacks(drawRunnable);

        }

    }

    /**
     * Geometry keys rebuild the outline, colour keys rebuild the gradient, and size or speed keys
     * only update fields that the next frame reads.
     */
    class changelistener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public final void onSharedPreferenceChanged(final SharedPreferences shared_pref, final String key) {

            if (key.equals("enablenotch") || key.equals("curvetop") || key.equals("curvebottom")
                    || key.equals("notchwidth") || key.equals("notchheight") || key.equals("notchradiustop")
                    || key.equals("notchradiusbottom") || key.equals("notchfullnessbottom")) {

                synchronized(this) {

                    drawRectPlain();

                }

            } else if (key.equals("newimage") && preferences.getBoolean("newimage", false)) {

                // Writing false fires this listener again, but the getBoolean check then fails, so
                // it does not loop. Removing before posting leaves one pending reload.
                preferences.edit().putBoolean("newimage", false).apply();
                handler.removeCallbacks(bgRunnable);
                handler.post(bgRunnable);

            } else if (key.equals("thiknesssize")) {

                thickness = shared_pref.getInt("thiknesssize", 20);

            } else if (key.equals("bordersizelockscreen")) {

                border_size = shared_pref.getInt("bordersizelockscreen", 20);

            } else if (key.equals("animationspeed")) {

                animation_speed = shared_pref.getInt("animationspeed", 10);

            } else if (key.equals("color.1")) {

                color1 = shared_pref.getInt("color.1", Color.argb(255, 236, 243, 27));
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

    @Override
    protected void onResume() {

        super.onResume();

        AdMobConsent();

    }

    /**
     * The consent process starts only when ads are not removed, the device is online, the user is
     * flagged as EEA and consent has not been recorded; it is checked on every resume.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false) ) {

            if (eu_consent_Class.isOnline(SampleActivity.this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false) && !FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                    eu_consent_Class.DoConsentProcess(SampleActivity.this, sample_activity);

                }

            }

        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        BackScreen();

    }

    private void BackScreen() {

        finish();

    }

}
