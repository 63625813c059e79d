/*
 * Settings screen for an edge-lighting effect, where each control writes a value into Preferences
 * and then runs the Utils stop/start pair so the change is applied. Color comes from a
 * ColorPickerDialog and mixed colors from MixColorActivity. Duration, speed, thickness and corner
 * radius each come from a SeekBar dialog that maps slider progress into a stored range. A tone
 * dialog lists seven raw tones in a RecyclerView whose adapter shares this activity's MediaPlayer,
 * handler and tonenumber for previews. Each onResume walks the FastSave flags to hide the ad area,
 * start the consent flow, or load a banner and an interstitial, and onBackPressed may show that
 * interstitial before the screen finishes.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import dev.andro.photoedge.lwp.R;
import dev.andro.photoedge.lwp.eu_consent_Class;
import dev.andro.photoedge.lwp.eu_consent_Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static dev.andro.photoedge.lwp.len.AppHelper.fontpath;

public class SetLightActivity extends AppCompatActivity {
    ImageView btn_edge_color;
    SeekBar seek_thickness, seek_speed, seek_duration, seek_topleft;
    RelativeLayout bg_color, mixcolorrel, thicknessrel, speedrel, Durationrel, cornerrel, tonerel;
    /**
     * Color the picker opens on. It starts as red and then holds the last color picked, for as
     * long as this activity instance lives.
     */
    int select_color = Color.RED;
    /**
     * Created anew by each AddTone call, so the dismiss listener and the Set handler act on the
     * adapter of the dialog currently open.
     */
    private AudioItemAdapter audioItemAdapter;
    /**
     * Assigned only by the AudioItemAdapter constructor, with that adapter as its callback, so it
     * stays null until the tone dialog has been opened once.
     */
    private Handler uiUpdateHandler;
    /**
     * Preview player shared by the adapter and the Set button. It is non-null only between a row
     * tap and the next releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The what code of the single tick message that updatePlayingView posts and both view updaters
     * cancel.
     */
    private static final int MSG_PLAYING_TICK = 1845;
    Preferences preferences;
    /**
     * Row labels, looked up by adapter position in onBindViewHolder.
     */
    public static String toneNames[] = {"Tone 1", "Tone 2", "Tone 3", "Tone 4", "Tone 5", "Tone 6", "Tone 7"};
    TextView settonetxt;
    /**
     * Index of the chosen tone. It is loaded from preferences when the dialog opens, replaced by
     * each row tap, and written back only by Set.
     */
    int tonenumber = 0;
    ImageView switchonoff;
    /**
     * Mirrors the switch image: true goes with switchon, false with switchoff.
     */
    Boolean swt = false;
    String savedMarker;
    RelativeLayout rel_ad_layout;
    /**
     * Set in onResume and cleared in onDestroy. The consent process receives it as the activity to
     * work from.
     */
    public static Activity activity = null;
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd admob_interstitial;
    AdView mAdView;
    ImageView thickness_video_ad_img, multicolor_video_ad_img, Duration_video_ad_img, Speed_video_ad_img, corner_video_ad_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_light);


        preferences = new Preferences(SetLightActivity.this);
        SharedPreferences settings = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The stored value is read before "hello" is written below, so an empty savedMarker means
        // this key has never been saved in "MyPref". That is how the first launch is detected.
        if (settings.getString("key_name", null) != null) {
            savedMarker = settings.getString("key_name", null);
        } else {
            savedMarker = "";
        }
        SharedPreferences.Editor editorCommitSP = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editorCommitSP.putString("key_name", "hello");  // add for preference Ready to Commit
        // commit writes synchronously, so the marker is already stored before the rest of setup
        // runs.
        editorCommitSP.commit();                // commit it

        // First launch: store today's date and reset the feature flags
        if (savedMarker.equals("")) {
            // The pattern gives a four-digit year, then month and day with two digits each,
            // separated by dashes, in the default locale. No time of day is kept.
            String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            preferences.setDate(currentDateTimeString);

            preferences.setmulticolor(false);
            preferences.setDuration(false);
            preferences.setSpeed(false);
            preferences.setThickness(false);
            preferences.setCorner(false);
        } else if (savedMarker.equals("hello")) {

        }
        preferences = new Preferences(this);


        bg_color = findViewById(R.id.bg_color);
        mixcolorrel = findViewById(R.id.mixcolorrel);
        tonerel = findViewById(R.id.tonerel);

        Durationrel = findViewById(R.id.Durationrel);
        speedrel = findViewById(R.id.speedrel);
        thicknessrel = findViewById(R.id.thicknessrel);
        cornerrel = findViewById(R.id.cornerrel);


        btn_edge_color = findViewById(R.id.btn_edge_color);


        settonetxt = findViewById(R.id.settonetxt);
        TextView singlecolortxt = findViewById(R.id.singlecolortxt);
        TextView multicolortxt = findViewById(R.id.multicolortxt);
        TextView durationtxt = findViewById(R.id.durationtxt);
        TextView speedtxt = findViewById(R.id.speedtxt);
        TextView thicknesstxt = findViewById(R.id.thicknesstxt);
        TextView cornertxt = findViewById(R.id.cornertxt);


        // One Typeface loaded from the asset at fontpath is shared by every label on the screen.
        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        settonetxt.setTypeface(myfont);
        singlecolortxt.setTypeface(myfont);
        multicolortxt.setTypeface(myfont);
        durationtxt.setTypeface(myfont);
        speedtxt.setTypeface(myfont);
        thicknesstxt.setTypeface(myfont);
        cornertxt.setTypeface(myfont);


        switchonoff = findViewById(R.id.switchonoff);

        // When toneStop() returns true, the switch starts in the off state. Otherwise it starts
        // on.
        if (preferences.toneStop()) {
            swt = false;
            switchonoff.setImageResource(R.drawable.switchoff);
        } else {
            swt = true;
            switchonoff.setImageResource(R.drawable.switchon);
        }

        switchonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch off only stores the stop flag and restarts. Turning it on
                // goes through the tone dialog, and the switch flips to on only if Set is pressed
                // there while a preview player exists.
                if (swt) {

                    preferences.toneStop(true);
                    swt = false;
                    switchonoff.setImageResource(R.drawable.switchoff);
                    // This is the stop/start order every setting change on this screen follows:
                    // raise the stop flag, call stopSV, lower the flag, then call startSV.
                    preferences.setStop(true);
                    Utils.stopSV(SetLightActivity.this);
                    preferences.setStop(false);
                    Utils.startSV(SetLightActivity.this);
                } else {
                    AddTone();
                }
            }
        });

        Durationrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDuration();
            }
        });
        speedrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSpeed();
            }
        });
        thicknessrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addthickness();
            }
        });
        cornerrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addcorner();
            }
        });

        mixcolorrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mixed-color choice is made in its own activity, not on this screen.
                Intent i = new Intent(SetLightActivity.this, MixColorActivity.class);
                startActivity(i);
            }
        });


        /* color picker */
        bg_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the preset palette with custom colors, an alpha slider and shades
                // allowed. setColor preselects select_color, so reopening shows the last pick.
                ColorPickerDialog colorPickerdialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true)
                        .setAllowCustom(true)
                        .setShowAlphaSlider(true)
                        .setShowColorShades(true)
                        .setColor(select_color)
                        .create();

                colorPickerdialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        select_color = color;
                        btn_edge_color.setBackgroundColor(color);

                        // setIndexTab goes through the field. The local Preferences declared on
                        // the next line shadows that field, so the color and the stop/start flags
                        // below go through this new instance.
                        preferences.setIndexTab(1);
                        Preferences preferences = new Preferences(SetLightActivity.this);
                        preferences.setframetintcolor(color);

                        preferences.setStop(true);
                        Utils.stopSV(SetLightActivity.this);
                        preferences.setStop(false);
                        Utils.startSV(SetLightActivity.this);
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {
                    }
                });

                // Shown through the framework fragment manager under the tag default_color.
                colorPickerdialog.show(getFragmentManager(), "default_color");
            }
        });

    }


    public void AddTone() {
        // Builds the tone picker dialog. Its adapter previews tones through mediaPlayer. Only the
        // Set button saves tonenumber, turns tone playback on and restarts.
        final Dialog dialog = new Dialog(SetLightActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.addtone);

        TextView dialogtitletxt = dialog.findViewById(R.id.dialogtitletxt);
        RelativeLayout setbtn = dialog.findViewById(R.id.setbtn);

        // Seeds the selection from the stored tone, so rows can compare their position with it
        // when they bind.
        tonenumber = preferences.gettonenumber();
        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        dialogtitletxt.setTypeface(myfont);


        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(SetLightActivity.this));


        // The order of the seven items must match toneNames, because rows look up their label
        // by position. Adding a tone means adding both an item and a name, or onBindViewHolder
        // will index past the array.
        ArrayList<AudioItem> audioItemArrayList = new ArrayList<>();
        // The loop runs exactly once, because 0 < 1 holds only on the first pass. The list
        // therefore holds seven items, one per toneNames entry.
        int no_of_records = 1;
        int NorecordCount = 0;

        while (NorecordCount < no_of_records) {

            audioItemArrayList.add(new AudioItem(R.raw.tone1));

            audioItemArrayList.add(new AudioItem(R.raw.tone2));

            audioItemArrayList.add(new AudioItem(R.raw.tone3));

            audioItemArrayList.add(new AudioItem(R.raw.tone4));

            audioItemArrayList.add(new AudioItem(R.raw.tone5));

            audioItemArrayList.add(new AudioItem(R.raw.tone6));


            audioItemArrayList.add(new AudioItem(R.raw.tone7));


            NorecordCount++;
        }

        // Constructing the adapter also replaces uiUpdateHandler with one bound to this adapter.
        audioItemAdapter = new AudioItemAdapter(audioItemArrayList);
        rv.setAdapter(audioItemAdapter);


        setbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no player, Set only closes the dialog and nothing is saved. A player exists
                // once any row has been tapped, whether it is playing or paused.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    preferences.settonenumber(tonenumber);
                    preferences.toneStop(false);
                    swt = true;
                    switchonoff.setImageResource(R.drawable.switchon);
                    // The label is given the fixed text Tone, not the name of the chosen tone.
                    settonetxt.setText("Tone");
                    preferences.setStop(true);
                    Utils.stopSV(SetLightActivity.this);
                    preferences.setStop(false);
                    Utils.startSV(SetLightActivity.this);
                }
                // Dismissing runs the listener below, which releases the player that was just
                // stopped.
                dialog.dismiss();
            }
        });
        // Set, back and an outside tap all end the preview and release its player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The check is needed because releaseMediaPlayer calls release on mediaPlayer
                // directly. Closing the dialog without tapping any row leaves mediaPlayer null.
                if (mediaPlayer != null) {
                    audioItemAdapter.releaseMediaPlayer();
                }
            }
        });


        dialog.show();
    }


    /**
     * Lists the tone items and drives the preview. One row at a time plays through the shared
     * mediaPlayer, and playingPosition and playingHolder track which row that is so its check mark
     * can be shown or hidden. As the Handler.Callback of uiUpdateHandler, the adapter receives the
     * tick posted while a tone plays.
     */
    private class AudioItemAdapter extends RecyclerView.Adapter<AudioItemAdapter.AudioItemsViewHolder> implements Handler.Callback {


        /**
         * Row view for one tone. A tap anywhere on mainrel selects that row and previews its tone.
         */
        class AudioItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            RelativeLayout mainrel;
            ImageView checkdon;
            TextView tvIndex;

            AudioItemsViewHolder(View itemView) {
                super(itemView);

                tvIndex = itemView.findViewById(R.id.tvIndex);
                mainrel = itemView.findViewById(R.id.mainrel);
                checkdon = itemView.findViewById(R.id.checkdon);

                mainrel.setOnClickListener(this);


                Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
                tvIndex.setTypeface(myfont);


            }

            @Override
            public void onClick(View view) {

                // Every tap selects the row as the tone to save, whether the tap starts playback
                // or pauses it.
                tonenumber = getAdapterPosition();
                // Same row: the existing player is toggled. playingPosition can only match a row
                // while mediaPlayer is non-null, because releaseMediaPlayer resets both of them
                // together.
                if (getAdapterPosition() == playingPosition) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                        mediaPlayer.setLooping(true);
                    }

                } else {
                    // Different row: the old row loses its check mark, and the old player is
                    // released before a new one is created from this row's resource. Example:
                    // tapping row 2 while row 0 plays hides row 0's mark, releases its player and
                    // starts tone3.
                    playingPosition = getAdapterPosition();

                    if (mediaPlayer != null) {
                        if (playingHolder != null) {
                            updateNonPlayingView(playingHolder);
                        }
                        mediaPlayer.release();
                    }

                    playingHolder = this;
                    startMediaPlayer(audioItems.get(playingPosition).audioResId);

                }


                // Runs after either branch, so the check mark follows the player's state. It is
                // visible while playing and hidden when paused.
                updatePlayingView();
            }

        }

        private List<AudioItem> audioItems;
        /**
         * Holds NO_POSITION when no tone is loaded; otherwise it is the row whose tone mediaPlayer
         * holds.
         */
        private int playingPosition;
        /**
         * View of the playing row. It becomes null when that view is recycled, and binding that
         * position again restores it.
         */
        private AudioItemsViewHolder playingHolder;

        AudioItemAdapter(List<AudioItem> audioItems) {
            this.audioItems = audioItems;
            playingPosition = RecyclerView.NO_POSITION;
            // Replaces the activity's handler, so the tick messages of the newest adapter come to
            // it.
            uiUpdateHandler = new Handler(this);
        }

        @NonNull
        @Override
        public AudioItemsViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            return new AudioItemsViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.sounditem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioItemsViewHolder holder, int position) {


            // Bound views are reused, so each bind sets the mark afresh. The playing row takes its
            // state from the player, and every other row is cleared.
            if (position == playingPosition) {
                playingHolder = holder;
                updatePlayingView();
            } else {
                updateNonPlayingView(holder);
            }

            holder.tvIndex.setText(toneNames[position]);
            if (position == tonenumber) {
                holder.checkdon.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return audioItems.size();
        }

        @Override
        public void onViewRecycled(@NonNull AudioItemsViewHolder holder) {
            super.onViewRecycled(holder);
            // When the playing row's view is recycled, its mark is cleared and the reference
            // dropped. Later updates then cannot write into a view that now shows another row.
            if (playingPosition == holder.getAdapterPosition()) {
                updateNonPlayingView(playingHolder);
                playingHolder = null;
            }
        }

        private void updateNonPlayingView(AudioItemsViewHolder holder) {
            // Only the playing row has a pending tick, so the tick is cancelled only when that row
            // is cleared.
            if (holder == playingHolder) {
                uiUpdateHandler.removeMessages(MSG_PLAYING_TICK);
            }
            holder.checkdon.setVisibility(View.GONE);
        }

        private void updatePlayingView() {
            // Reached only when playingHolder and mediaPlayer are both set: from onClick once a
            // player exists, and from onBindViewHolder at playingPosition.
            if (mediaPlayer.isPlaying()) {
                // Posts one tick 100 ms ahead. handleMessage does not post another one.
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_PLAYING_TICK, 100);
                playingHolder.checkdon.setVisibility(View.VISIBLE);
            } else {
                uiUpdateHandler.removeMessages(MSG_PLAYING_TICK);
                playingHolder.checkdon.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returns true only for the tick code, which marks it as handled; other codes are
            // reported as unhandled.
            return msg.what == MSG_PLAYING_TICK;
        }

        private void startMediaPlayer(int audioResId) {
            // Creates the player from the raw resource. The caller must have released any previous
            // player first, as onClick does before calling here.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), audioResId);
            // Looping is switched on right after start, so completion is not reported during a
            // normal preview. If it is reported, the player is released the same way as on
            // dismiss.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();
                }
            });
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }

        /**
         * Clears the playing row's mark, cancels its tick, frees the player and resets
         * playingPosition, so the next tap on any row starts a fresh player. Callers must make
         * sure mediaPlayer is non-null.
         */
        private void releaseMediaPlayer() {
            if (playingHolder != null) {
                updateNonPlayingView(playingHolder);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = RecyclerView.NO_POSITION;
        }

    }

    /**
     * Holds one raw audio resource id. Its index in the adapter list is the tone number.
     */
    private static class AudioItem {
        final int audioResId;

        private AudioItem(int audioResId) {
            this.audioResId = audioResId;
        }

    }

    /* Event Effect Duration */
    public void addDuration() {
        // Duration dialog. The slider's 0 to 15 progress is stored as 5 to 20 on every change, and
        // the stop/start pair runs once each time a drag ends.
        final Dialog dialog = new Dialog(SetLightActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.addduration_layout);


        TextView durationtitletxt = dialog.findViewById(R.id.durationtitletxt);
        TextView durattxt = dialog.findViewById(R.id.durattxt);
        TextView mintxt = dialog.findViewById(R.id.mintxt);
        TextView maxttxt = dialog.findViewById(R.id.maxttxt);
        seek_duration = dialog.findViewById(R.id.seek_duration);
        ImageView donebtn = dialog.findViewById(R.id.donebtn);

        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        durationtitletxt.setTypeface(myfont);
        durattxt.setTypeface(myfont);
        mintxt.setTypeface(myfont);
        maxttxt.setTypeface(myfont);

        // A maximum of 15 plus the offset of 5 below gives stored durations 5 through 20. For
        // example, progress 7 stores 12.
        seek_duration.setMax(15);
        seek_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every step of a drag, so the preference follows the thumb. The restart
                // waits for onStopTrackingTouch.
                preferences.setduration(progress + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts once per drag, not once per step.
                preferences.setStop(true);
                Utils.stopSV(SetLightActivity.this);
                preferences.setStop(false);
                Utils.startSV(SetLightActivity.this);
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Done only closes the dialog, because the value was already saved while dragging.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /* Event Effect Speed */

    public void addSpeed() {
        // Speed dialog, built the same way as the duration one but with its own layout and
        // mapping.
        final Dialog dialog = new Dialog(SetLightActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.addspeed_layout);


        TextView speedtitletxt = dialog.findViewById(R.id.speedtitletxt);
        TextView speedtxt = dialog.findViewById(R.id.speedtxt);
        TextView slowtxt = dialog.findViewById(R.id.slowtxt);
        TextView avegtxt = dialog.findViewById(R.id.avegtxt);
        TextView fasttxt = dialog.findViewById(R.id.fasttxt);
        seek_speed = dialog.findViewById(R.id.seek_speed);
        ImageView donebtn = dialog.findViewById(R.id.donebtnspeed);

        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        speedtitletxt.setTypeface(myfont);
        speedtxt.setTypeface(myfont);
        slowtxt.setTypeface(myfont);
        avegtxt.setTypeface(myfont);
        fasttxt.setTypeface(myfont);

        // Maximum 40. The stored speed is (progress + 10) * 10, so 0 gives 100, 20 gives 300 and
        // 40 gives 500, always a multiple of ten.
        seek_speed.setMax(40);
        seek_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.setspeed((progress + 10) * 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.setStop(true);
                Utils.stopSV(SetLightActivity.this);
                preferences.setStop(false);
                // Runs after the drag ends, as in the other slider dialogs.
                Utils.startSV(SetLightActivity.this);
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Closing keeps whatever speed was last written during the drag.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /* Event Effect Thickness */

    public void addthickness() {

        // Thickness dialog, following the same pattern as the speed and duration dialogs.
        final Dialog dialog = new Dialog(SetLightActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.addthckness_layout);


        TextView thicknesstitletxt = dialog.findViewById(R.id.thicknesstitletxt);
        TextView edgtxt = dialog.findViewById(R.id.edgtxt);
        TextView thintxt = dialog.findViewById(R.id.thintxt);
        TextView mediumtxt = dialog.findViewById(R.id.mediumtxt);
        TextView largtxt = dialog.findViewById(R.id.largtxt);
        seek_thickness = dialog.findViewById(R.id.seek_thickness);
        ImageView donebtn = dialog.findViewById(R.id.donebtnthickness);

        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        thicknesstitletxt.setTypeface(myfont);
        edgtxt.setTypeface(myfont);
        thintxt.setTypeface(myfont);
        mediumtxt.setTypeface(myfont);
        largtxt.setTypeface(myfont);


        // Progress 0 to 40 is stored as thickness 10 to 50. For example, progress 15 stores 25.
        seek_thickness.setMax(40);
        seek_thickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.setthickness(progress + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.setStop(true);
                Utils.stopSV(SetLightActivity.this);
                preferences.setStop(false);
                Utils.startSV(SetLightActivity.this);
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The value is already stored, so closing needs no further step.
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /* Event Effect Corner */
    public void addcorner() {
        // Corner dialog. One slider sets all four corner radii to the same value.
        final Dialog dialog = new Dialog(SetLightActivity.this, R.style.TransparentBackground);
        dialog.setContentView(R.layout.add_corner_layout);


        TextView titlecorner = dialog.findViewById(R.id.cornertitletxt);
        TextView curve = dialog.findViewById(R.id.curvetxt);
        TextView zero = dialog.findViewById(R.id.zerotxt);
        TextView twoty = dialog.findViewById(R.id.twentytxt);
        TextView fourt = dialog.findViewById(R.id.fortytxt);
        TextView sixty = dialog.findViewById(R.id.sixtytxt);
        seek_topleft = dialog.findViewById(R.id.seek_topleft);
        ImageView donebtn = dialog.findViewById(R.id.donebtncorner);

        Typeface myfont = Typeface.createFromAsset(getAssets(), fontpath);
        titlecorner.setTypeface(myfont);
        curve.setTypeface(myfont);
        zero.setTypeface(myfont);
        twoty.setTypeface(myfont);
        fourt.setTypeface(myfont);
        sixty.setTypeface(myfont);

        // A maximum of 59 plus 1 gives 1 to 60, so a stored radius is never zero. Progress 19
        // stores 20 in every corner.
        seek_topleft.setMax(59);
        seek_topleft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All four corners receive the same value; this screen has no control for a single
                // corner.
                preferences.setCtopleft(progress + 1);
                preferences.setCtopright(progress + 1);
                preferences.setCbottomleft(progress + 1);
                preferences.setCbottomright(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Four preference writes happen per step, but the restart runs only once, after
                // the drag.
                preferences.setStop(true);
                Utils.stopSV(SetLightActivity.this);
                preferences.setStop(false);
                Utils.startSV(SetLightActivity.this);
            }
        });

        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Closes the dialog; the four radii were already written while dragging.
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /*----------------------------------------Ad Process---------------------------------------------------*/
    @Override
    public void onResume() {
        // Exceptions from resume or from the ad setup are caught here and go no further.
        try {
            super.onResume();
            // Stored before the consent check, which receives it.
            activity = SetLightActivity.this;
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AdMobConsent() {
        // Decision order: REMOVE_ADS hides the ad area, and being offline also hides it. An EEA
        // user without ADS_CONSENT_SET goes to the consent process, and everyone else reaches
        // AdsProcess. Each flag counts as false when unset.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(SetLightActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // No ad is loaded on this path during this resume.
                        eu_consent_Class.DoConsentProcess(SetLightActivity.this, activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Ads load only when this flag is true. An unset flag counts as false, and then the ad
        // area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looked up here because this can run before LoadAd has ever set the field.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    private void LoadAd() {

        try {
            Bundle extras = new Bundle();
            // The npa=1 extras are attached only when SHOW_NON_PERSONALIZE_ADS is set. Otherwise
            // neither request carries extras.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            // This runs from every onResume, so the banner of an earlier load is destroyed and
            // removed, and the new one replaces it in ad_layout.
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView = new AdView(SetLightActivity.this);
            // SMART_BANNER sizes the ad to the screen width, and the layout params below stretch
            // it across ad_layout.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);

            // A new interstitial is created and loaded on each resume, replacing any earlier one.
            admob_interstitial = new InterstitialAd(SetLightActivity.this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd. Only onAdClosed does anything.
            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int error) {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial finishes the screen. This is how a back press that
                    // showed an ad comes to an end.
                    BackScreen();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called: BackScreen, directly or once the interstitial
        // closes, finishes the screen.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            // When ads are not removed, the interstitial decides what happens. If none is loaded,
            // the screen finishes at once.
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // Null when LoadAd never ran, for example when offline or when the ad area was hidden. In
        // that case back exits directly.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

    }

    private void BackScreen() {
        finish();
        // Passing zero for both resources turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner that the last LoadAd attached.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Clears the static reference so it no longer points to a destroyed screen.
        activity = null;
    }

}
