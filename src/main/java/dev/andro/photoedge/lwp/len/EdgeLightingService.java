/*
 * Flashes a colored frame around the screen edge as a system overlay and plays a looping tone.
 * This happens once when the service is created, and again each time a local broadcast names a
 * package that has an enabled row in DBHelper. onCreate reads frame, timing and tone settings from
 * Preferences, adds the first frame view and starts Blink. Blink schedules one handler step per
 * color, and each step removes the shared ImageView and adds it back in the next color. The
 * receiver drops pending steps and restarts the flash and tone, and onDestroy releases the player,
 * handler, view and receiver in turn.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.andro.photoedge.lwp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EdgeLightingService extends Service {

    /* Service Tag used to debug information */
    private String TAG = "EdgeLightingService";
    Context mcontext;
    MediaPlayer player;
    Handler handler;
    DBHelper db;
    /**
     * Rows last read by the receiver. The field is static, so every instance of the service shares
     * it, and each broadcast replaces it.
     */
    public static ArrayList<CustomListClass> Listcalss = new ArrayList<>();
    /**
     * duration is the number of blink steps, speed is the delay between steps in milliseconds, and
     * thickness is the frame's inset from each edge. onCreate overwrites all three from
     * Preferences.
     */
    int duration = 20, overlayType, speed = 500, thickness = 50;
    GradientDrawable shape = new GradientDrawable();
    /**
     * Fields of the black-bordered shape are set in mixView and getView, but this drawable is
     * never attached to the view.
     */
    GradientDrawable shapeblack = new GradientDrawable();
    final String[] colors = new String[20];    // about 20 colors use in stroke blink
    WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ImageView Imageview;
    List<ColorDto> list;
    /**
     * Next free slot in colors while Blink repeats the multi-color list; addRepeatColor advances
     * it.
     */
    int count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mcontext = this;
        // All setup, including db, handler and the player, runs only on Android 6.0 or later with
        // overlay permission granted. Otherwise those fields stay null, and the null checks in
        // onDestroy skip them.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (Settings.canDrawOverlays(mcontext)) {

                db = new DBHelper(mcontext);
                handler = new Handler();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // this code for support lower android versions
                    overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                } else {
                    // Oreo and above require the application overlay type
                    overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                // A full-screen window that takes no focus or touches, so input passes through to
                // the apps beneath the frame. TRANSLUCENT lets the unpainted middle of the frame
                // show through.
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT, overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                Preferences preferences = new Preferences(this);
                duration = preferences.getduration();
                speed = preferences.getspeed();
                thickness = preferences.getthickness();

                // A stored 0 means unset, so defaults apply: 18 steps, 400 ms apart, with a 40 px
                // frame.
                if (duration == 0)
                    duration = 18;
                if (speed == 0)
                    speed = 400;
                if (thickness == 0)
                    thickness = 40;

                int tab = preferences.indexTab();

                // Tab 1 uses the single tint color, and tab 2 reads a JSON list of ColorDto for a
                // multi-color frame. Both tabs build the first view with the tint color. If the
                // JSON is blank or fails to parse, list stays null, and Blink then falls back to
                // the single color.
                if (tab == 1) {
                    Imageview = getView();
                } else if (tab == 2) {
                    try {
                        String json = preferences.getMultiColor();
                        if (json.length() == 0) {
                            Imageview = getView();
                        } else {
                            Gson gson = new Gson();
                            Type type = new ColorListType().getType();
                            list = gson.fromJson(json, type);
                            Imageview = getView();
                        }
                    } catch (Exception e) {
                        Imageview = getView();
                    }
                }

                // stop() removes this first view when the first Blink step runs.
                windowManager.addView(Imageview, layoutParams);

                Blink(layoutParams);

                // Tone numbers 0 to 6 pick tone1 to tone7, and any other number falls back to
                // tone1.
                int ttone = preferences.gettonenumber();
                if (ttone == 0)
                    player = MediaPlayer.create(this, R.raw.tone1);
                else if (ttone == 1)
                    player = MediaPlayer.create(this, R.raw.tone2);
                else if (ttone == 2)
                    player = MediaPlayer.create(this, R.raw.tone3);
                else if (ttone == 3)
                    player = MediaPlayer.create(this, R.raw.tone4);
                else if (ttone == 4)
                    player = MediaPlayer.create(this, R.raw.tone5);
                else if (ttone == 5)
                    player = MediaPlayer.create(this, R.raw.tone6);
                else if (ttone == 6)
                    player = MediaPlayer.create(this, R.raw.tone7);
                else
                    player = MediaPlayer.create(this, R.raw.tone1);

                // Looping keeps the tone playing until the last Blink step or the next broadcast
                // stops it.
                player.setLooping(true);
                player.setVolume(100, 100);

                // The player is created even when the tone is turned off, so the receiver and
                // onDestroy can still use it.
                if (!preferences.toneStop()) {
                    player.start();
                }

                // Broadcasts with action Msg, sent through LocalBroadcastManager within this app,
                // start a new flash; onDestroy unregisters the receiver.
                LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, new IntentFilter("Msg"));

            }
        }
    }

    // blink code
    public void Blink(final WindowManager.LayoutParams paramsTopLeft) {

        // Fills colors first, then posts duration steps at speed*i ms, and step i shows colors[i].
        // With the defaults, 18 steps run at 0, 400, and so on up to 6800 ms, and step 17 ends the
        // flash.
        Preferences preferences = new Preferences(this);

        int tab = preferences.indexTab();

        if (tab == 1) {
            // The mask drops the alpha byte, so 0xFF00FF00 becomes "#00FF00", which
            // Color.parseColor reads back as opaque.
            String hex = String.format("#%06X", 0xFFFFFF & preferences.getframetintcolor());
            colors[0] = hex;
            colors[1] = hex;
            colors[2] = hex;
            colors[3] = hex;
            colors[4] = hex;
            colors[5] = hex;
            colors[6] = hex;
            colors[7] = hex;
            colors[8] = hex;
            colors[9] = hex;
            colors[10] = hex;
            colors[11] = hex;
            colors[12] = hex;
            colors[13] = hex;
            colors[14] = hex;
            colors[15] = hex;
            colors[16] = hex;
            colors[17] = hex;
            colors[18] = hex;
            colors[19] = hex;
        } else if (tab == 2) {
            if (list == null || list.isEmpty()) {
                String hex = String.format("#%06X", 0xFFFFFF & preferences.getframetintcolor());
                colors[0] = hex;
                colors[1] = hex;
                colors[2] = hex;
                colors[3] = hex;
                colors[4] = hex;
                colors[5] = hex;
                colors[6] = hex;
                colors[7] = hex;
                colors[8] = hex;
                colors[9] = hex;
                colors[10] = hex;
                colors[11] = hex;
                colors[12] = hex;
                colors[13] = hex;
                colors[14] = hex;
                colors[15] = hex;
                colors[16] = hex;
                colors[17] = hex;
                colors[18] = hex;
                colors[19] = hex;
            } else {
                // Example with 3 colors: slots 0 to 2 are set here and count becomes 3. Each
                // addRepeatColor pass copies the list in order into slots 3 to 5, then 6 to 8, and
                // so on. The last pass fills slots 18 and 19 with list items 0 and 1, then stops.
                int size = list.size();
                count = list.size();
                for (int i = 0; i < size; i++) {
                    String hex = String.format("#%06X", 0xFFFFFF & list.get(i).color);
                    colors[i] = hex;
                }

                // repeat the chosen colors until all 20 slots are filled
                if (size < 20) {
                    do {
                        addRepeatColor(size, count);
                    } while (count < 20);
                }
            }
        }

        for (int i = 0; i < duration; i++) {
            final int finalI = i;

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Each step removes the view added by the previous step, or by onCreate or the
                    // receiver, before adding it again, because a view can be attached to the
                    // window only once.
                    stop();

                    // mixView repaints the ImageView object already held in the field, so stop()
                    // in the next step removes exactly the view added here.
                    Imageview = mixView(Color.parseColor(colors[finalI]));
                    windowManager.addView(Imageview, paramsTopLeft);

                    if (finalI == duration - 1) {

                        // Only the final step stops the tone, so the sound lasts as long as the
                        // flash.
                        if (player.isPlaying()) {
                            player.stop();
                        }

                        // last step: replace the border with a transparent shape
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                        // 0xFF0000 has a zero alpha byte and the stroke width is 0, so this
                        // drawable paints nothing. The frame disappears while the view stays
                        // attached.
                        shape.setColor(0xFF0000);
                        shape.setStroke(0, 0xFF0000);
                        Imageview.setImageDrawable(shape);
                        stop();
                        windowManager.addView(Imageview, paramsTopLeft);
                    }
                }
            }, speed * (i));
        }
    }

    /**
     * Copies the list's colors in order into colors, starting at slot count and advancing count.
     * It stops once count reaches 20, so a pass may copy only part of the list.
     */
    public void addRepeatColor(int size, int c) {
        for (int i = 0; i < size; i++) {
            if (count < 20) {
                String hex = String.format("#%06X", 0xFFFFFF & list.get(i).color);
                colors[count] = hex;
                count = count + 1;
            }
        }
    }

    /**
     * Removes the shared view when both it and the window manager exist. Callers add the view back
     * right after, so it is attached at most once.
     */
    public void stop() {
        if (Imageview != null && windowManager != null) {
            windowManager.removeView(Imageview);
        }
    }

    /**
     * Repaints the shared Imageview as a ring in the given color instead of making a new view, so
     * every Blink step reuses one window view.
     */
    private ImageView mixView(int color) {
        Preferences preferences = new Preferences(this);
        WindowManager wm1 = (WindowManager) mcontext.getSystemService(WINDOW_SERVICE);
        Display display = wm1.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        int tctopleft = preferences.gettCtopleft();
        int tctopright = preferences.gettCtopright();
        int tcbottomleft = preferences.gettCbottomleft();
        int tcbottomright = preferences.gettCbottomright();

        // Each corner's radius fills both x and y entries, clockwise as the shape expects:
        // top-left, top-right, bottom-right, bottom-left.
        float[] c = {tctopleft, tctopleft, tctopright, tctopright, tcbottomright, tcbottomright, tcbottomleft, tcbottomleft};
        float[] oc = {tctopleft, tctopleft, tctopright, tctopright, tcbottomright, tcbottomright, tcbottomleft, tcbottomleft};

        // RoundRectShape takes outer corner radii, an inset and inner radii. An inset of thickness
        // on all four sides leaves a band that wide, and the paint fills only that band. Using the
        // same radii for the inner corners curves the inner edge like the outer one.
        RectF rectF = new RectF(thickness, thickness, thickness, thickness);
        RoundRectShape rr = new RoundRectShape(c, rectF, oc);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
        // The intrinsic size is the display size, so the ring is sized to the whole screen.
        shapeDrawable.setIntrinsicHeight(height);
        shapeDrawable.setIntrinsicWidth(width);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(color);

        //*** make border thick in black ***
        shapeblack.setShape(GradientDrawable.RECTANGLE);
        shapeblack.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shapeblack.setColor(0xFF0000);
        shapeblack.setStroke(20, Color.BLACK);

        Imageview.setImageDrawable(shapeDrawable);

        return Imageview;
    }

    /**
     * Builds a new ImageView with the same ring as mixView, painted in the stored tint color
     * including its alpha. onCreate uses it for the first frame.
     */
    private ImageView getView() {
        ImageView imageView = new ImageView(this);
        Preferences preferences = new Preferences(this);

        WindowManager wm1 = (WindowManager) mcontext.getSystemService(WINDOW_SERVICE);
        Display display = wm1.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        int tctopleft = preferences.gettCtopleft();
        int tctopright = preferences.gettCtopright();
        int tcbottomleft = preferences.gettCbottomleft();
        int tcbottomright = preferences.gettCbottomright();

        float[] c = {tctopleft, tctopleft, tctopright, tctopright, tcbottomright, tcbottomright, tcbottomleft, tcbottomleft};
        float[] oc = {tctopleft, tctopleft, tctopright, tctopright, tcbottomright, tcbottomright, tcbottomleft, tcbottomleft};

        RectF rectF = new RectF(thickness, thickness, thickness, thickness);
        RoundRectShape rr = new RoundRectShape(c, rectF, oc);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rr);
        shapeDrawable.setIntrinsicHeight(height);
        shapeDrawable.setIntrinsicWidth(width);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(preferences.getframetintcolor());

        //*** make border thick in black ***
        shapeblack.setShape(GradientDrawable.RECTANGLE);
        shapeblack.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shapeblack.setColor(0xFF0000);
        shapeblack.setStroke(20, Color.BLACK);

        imageView.setImageDrawable(shapeDrawable);
        return imageView;
    }

    /**
     * Expects an extra "package" naming the app whose notification arrived. An empty query result
     * makes get(0) throw, and the catch prints the trace, so packages without an enabled row
     * produce no flash.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("package"); // get notification package name
            try {
                Listcalss.clear();
                Listcalss = (ArrayList) db.getEnabledAppData(msg);

                final String Dpkg = Listcalss.get(0).pkg;
                if (msg.equals(Dpkg)) {
                    // The view is removed before it is added again, as in each Blink step, so
                    // the window never holds it twice.
                    stop();
                    windowManager.addView(Imageview, layoutParams);
                    // Steps still pending from an earlier flash are dropped, so its last step
                    // can't end this one early.
                    handler.removeCallbacksAndMessages(null);
                    Blink(layoutParams);

                    final Preferences preferences = new Preferences(context);


                    // The player made in onCreate holds the chosen tone; it is started again
                    // from the beginning.
                    player.stop();
                    // A MediaPlayer must be prepared again after stop() before start() can play
                    // it; a failure here lands in the catch below.
                    player.prepare();
                    if (!preferences.toneStop()) {
                        player.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its flash again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops and releases the player, also when the last blink step has stopped it already
        if (player != null) {
            player.stop();
            player.release();
        }

        if (handler != null) {
            // Pending Blink steps are dropped so that none of them adds the view back after it is
            // removed below.
            handler.removeCallbacksAndMessages(null);
        }

        if (Imageview != null && windowManager != null) {
            windowManager.removeView(Imageview);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);

        Log.d(TAG, "onDestroy");
    }

    /**
     * Subclassing TypeToken keeps the generic type ArrayList<ColorDto> at runtime, so Gson builds
     * ColorDto elements rather than generic maps.
     */
    class ColorListType extends TypeToken<ArrayList<ColorDto>> {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound; it runs only as a started service.
        return null;
    }
}
