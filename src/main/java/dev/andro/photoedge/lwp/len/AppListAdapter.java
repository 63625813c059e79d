/*
 * Backs a list of installed apps. Each row shows the app's name, icon and package, a check mark
 * for whether its database row is "on", and a settings button. The check area flips the row
 * between "on" and "off" through DBHelper. The settings button opens a dialog that loads the app's
 * row into the change* fields and select_color; the color picker, multi-color box and tone picker
 * edit those fields, and done writes them back as "on". The tone picker is a nested RecyclerView
 * adapter that previews raw tones through one shared MediaPlayer and records the tapped position
 * in tonenumber.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import dev.andro.photoedge.lwp.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    /**
     * Code of the message the preview handler posts 100 ms ahead while a tone plays; handleMessage
     * consumes it without acting.
     */
    private static final int MSG_PLAYING_TICK = 1845;
    /**
     * Labels by tone position, in the same order as the tones added in AddTone, since
     * onBindViewHolder indexes this array by adapter position.
     */
    public static String toneNames[] = {"Tone 1", "Tone 2", "Tone 3", "Tone 4", "Tone 5", "Tone 6", "Tone 7"};
    /**
     * Replaced by Setdialog with the opened app's query result; only index 0 is read.
     */
    public static ArrayList<CustomListClass> Listcalss = new ArrayList<>();
    /**
     * Loaded when a row view is inflated and shared by every settings button.
     */
    Animation objAnimation;
    public List<AppList> listStorage;
    public LayoutInflater layoutInflater;
    /**
     * Kept as an Activity because the color picker needs its fragment manager.
     */
    Activity mcontext;
    int tagsetpos = -1;
    /**
     * Created only when getView inflates a row, so the click handlers and Setdialog depend on a
     * row having been inflated first.
     */
    DBHelper db;
    /**
     * 10 means no tone was tapped when the tone picker's done button is pressed, so the stored tone
     * is kept.
     */
    int settonenumber = 10;
    /**
     * Color staged in the settings dialog: loaded from the stored row, replaced by the picker,
     * saved as a decimal string on done.
     */
    int select_color = Color.RED;
    private AudioItemAdapter audioItemAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Last tapped tone position; AddTone resets it to 10 so its done button can tell whether any
     * tone was tapped.
     */
    int tonenumber = 0;
    String tonename = "";
    /**
     * Tone label of the open settings dialog; AddTone's done button writes to it, so AddTone runs
     * only from inside Setdialog.
     */
    TextView tnm;
    /**
     * Staged package, color, multi-color flag and tone of the open dialog, written to the database
     * only by its done button.
     */
    String changepk, changesc, changemc, changetn;

    ArrayList<CustomListClass> Datalist;
    Preferences preferences;
    private Handler uiUpdateHandler;

    /**
     * Keeps the given list references; getView reads the apps straight from listStorage.
     */
    public AppListAdapter(Activity context, List<AppList> customizedListView, ArrayList<CustomListClass> mDatalist) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
        mcontext = context;
        Datalist = mDatalist;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AppList entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder listViewHolder;
        // Only a fresh inflation loads the animation, creates the database helper and the
        // typeface; a recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.installed_app_list, parent, false);
            objAnimation = AnimationUtils.loadAnimation(mcontext, R.anim.button_push);
            db = new DBHelper(mcontext);
            listViewHolder.textInListView = convertView.findViewById(R.id.list_app_name);
            listViewHolder.imageInListView = convertView.findViewById(R.id.app_icon);
            listViewHolder.packageInListView = convertView.findViewById(R.id.app_package);
            listViewHolder.checkboxrel_dialog = convertView.findViewById(R.id.checkboxrel_dialog);
            listViewHolder.donecheckbtn_dialog = convertView.findViewById(R.id.donecheckbtn_dialog);
            listViewHolder.settingrel = convertView.findViewById(R.id.settingrel);
            Typeface font = Typeface.createFromAsset(mcontext.getAssets(), AppHelper.fontpath);
            listViewHolder.textInListView.setTypeface(font);
            listViewHolder.packageInListView.setTypeface(font);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }
        listViewHolder.textInListView.setText(listStorage.get(position).getName());
        listViewHolder.imageInListView.setImageDrawable(listStorage.get(position).getIcon());
        listViewHolder.packageInListView.setText(listStorage.get(position).getPackages());
        // Positions go into the tags again on every bind, so a recycled view's listeners read the
        // row it now shows.
        listViewHolder.checkboxrel_dialog.setTag(position);
        listViewHolder.settingrel.setTag(position);
        String packageName = listStorage.get(position).getPackages();

        // A failed lookup is ignored, and the mark keeps the visibility it had from the view's
        // previous binding.
        try {
            boolean ischecked = db.CheckExist(packageName, "on");
            if (ischecked) {
                listViewHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.donecheckbtn_dialog.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        // A new listener is set on each bind and replaces the one from the previous row.
        listViewHolder.checkboxrel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read by the package of the app at this position, so the database's
                // order and length don't matter.
                tagsetpos = Integer.valueOf(v.getTag().toString());
                CustomListClass row = (CustomListClass) db.GetAppData(listStorage.get(tagsetpos).getPackages()).get(0);
                // The current visibility of the mark decides the new state. Colors and tone are
                // written back unchanged, and only the on/off column flips.
                if (listViewHolder.donecheckbtn_dialog.getVisibility() == View.VISIBLE) {
                    listViewHolder.donecheckbtn_dialog.setVisibility(View.GONE);
                    db.UpdateDATAItem(row.pkg, row.single_color, row.Multi_color, row.Tone, "off");
                    // Only turning an app off notifies NotificationActivity; turning it on just
                    // updates the database.
                    NotificationActivity.setuncheckmark(mcontext);
                } else {
                    listViewHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
                    db.UpdateDATAItem(row.pkg, row.single_color, row.Multi_color, row.Tone, "on");

                }
            }
        });

        listViewHolder.settingrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                settonenumber = 0;
                // The position comes from the tag set during binding.
                Setdialog(Integer.valueOf(v.getTag().toString()));
            }
        });

        return convertView;
    }

    /**
     * Nothing reaches the database until done is pressed, and close drops the staged values. Color
     * and multi-color changes still write Preferences and restart through Utils right away.
     */
    public void Setdialog(final int selectposition) {

        final Dialog mdialog = new Dialog(mcontext, R.style.TransparentBackground);
        mdialog.setContentView(R.layout.setnotificationdialog);
        preferences = new Preferences(mcontext);

        TextView dialogtitletxt = mdialog.findViewById(R.id.dialogtitletxt);
        TextView single_txt = mdialog.findViewById(R.id.single_txt);
        TextView multicolortxt = mdialog.findViewById(R.id.multicolortxt);
        TextView changetonetxt = mdialog.findViewById(R.id.changetonetxt);
        LinearLayout settone = mdialog.findViewById(R.id.settone);
        LinearLayout setcolor = mdialog.findViewById(R.id.setcolor);
        RelativeLayout setdone = mdialog.findViewById(R.id.setbtn);
        ImageView closebtn = mdialog.findViewById(R.id.closebtn);
        ImageView checkbox = mdialog.findViewById(R.id.checknox);
        ImageView donebox = mdialog.findViewById(R.id.donebox);
        ImageView colorbox = mdialog.findViewById(R.id.colorbox);
        TextView nametxt = mdialog.findViewById(R.id.nametxt);
        ImageView appicon = mdialog.findViewById(R.id.appicon);
        tnm = mdialog.findViewById(R.id.tnm);
        Typeface font = Typeface.createFromAsset(mcontext.getAssets(), AppHelper.fontpath);
        dialogtitletxt.setTypeface(font);
        single_txt.setTypeface(font);
        multicolortxt.setTypeface(font);
        changetonetxt.setTypeface(font);
        tnm.setTypeface(font);
        nametxt.setTypeface(font);
        nametxt.setText(listStorage.get(selectposition).name);
        appicon.setImageDrawable(listStorage.get(selectposition).icon);
        // Clears the old static list, then points it at the new query result; NotificationActivity
        // gives every listed app a row.
        Listcalss.clear();
        Listcalss = (ArrayList<CustomListClass>) db.GetAppData(listStorage.get(selectposition).packages);
        changepk = Listcalss.get(0).pkg;
        changesc = Listcalss.get(0).single_color;
        // single_color holds the color int as decimal text; for example "-65536" parses to
        // 0xFFFF0000, which is Color.RED. Text that isn't a number throws.
        select_color = Integer.parseInt(changesc);
        colorbox.setBackgroundColor(select_color);
        changemc = Listcalss.get(0).Multi_color;
        // Only "myes" shows the multi-color check; the code writes "mno" otherwise.
        donebox.setVisibility(changemc.equals("myes") ? View.VISIBLE : View.GONE);
        changetn = Listcalss.get(0).Tone;
        // Tone is "tno" or a zero-based index, so "2" is shown as "T 3".
        if (changetn.equals("tno")) {
            tnm.setText("NO Tone");
        } else {
            tnm.setText("T " + (Integer.parseInt(changetn) + 1));
        }

        settone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTone();
            }
        });

        // Unchecking only stages "mno". Checking stages "myes", stores index tab 2, and sets the
        // stop flag around the Utils.stopSV and Utils.startSV calls.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (donebox.getVisibility() == View.VISIBLE) {
                    donebox.setVisibility(View.GONE);
                    single_txt.setTextColor(mcontext.getResources().getColor(R.color.titlecolor));
                    changemc = "mno";
                } else {
                    donebox.setVisibility(View.VISIBLE);
                    single_txt.setTextColor(mcontext.getResources().getColor(R.color.regulartextcolor));
                    changemc = "myes";
                    preferences.setIndexTab(2);
                    preferences.setStop(true);
                    Utils.stopSV(mcontext);
                    preferences.setStop(false);
                    Utils.startSV(mcontext);
                }
            }
        });

        setcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the staged color, so a second pick starts from the first
                // one.
                ColorPickerDialog.Builder mcolorpicker = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(0)
                        .setAllowPresets(true).setAllowCustom(true).setShowAlphaSlider(true).setShowColorShades(true)
                        .setColor(select_color);
                ColorPickerDialog getcolor = mcolorpicker.create();
                getcolor.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int cc) {
                        single_txt.setTextColor(mcontext.getResources().getColor(R.color.titlecolor));
                        donebox.setVisibility(View.GONE);
                        changemc = "mno";
                        select_color = cc;
                        colorbox.setBackgroundColor(cc);
                        preferences.setIndexTab(1);
                        Preferences mpref = new Preferences(mcontext);
                        mpref.setframetintcolor(cc);
                        mpref.setStop(true);
                        Utils.stopSV(mcontext);
                        mpref.setStop(false);
                        Utils.startSV(mcontext);
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });
                // getFragmentManager is why mcontext must be an Activity.
                getcolor.show(mcontext.getFragmentManager(), "default_color");
            }
        });

        setdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving always writes "on", so configuring an app also enables it;
                // notifyDataSetChanged then redraws the check marks from the database.
                db.UpdateDATAItem(changepk, Integer.toString(select_color), changemc, changetn, "on");
                mdialog.dismiss();
                notifyDataSetChanged();
            }
        });

        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without writing; the staged change* fields are reloaded the next time
                // the dialog opens.
                mdialog.dismiss();
            }
        });

        mdialog.show();
    }

    /**
     * Opens the tone list over the settings dialog, previews taps, and on done copies the tapped
     * position into tnm and changetn.
     */
    public void AddTone() {
        final Dialog mdialog = new Dialog(mcontext, R.style.TransparentBackground);
        mdialog.setContentView(R.layout.addtone);
        // Sentinel for no tap this time; positions run from 0 to 6.
        tonenumber = 10;
        TextView dialogtitletxt = mdialog.findViewById(R.id.dialogtitletxt);
        RelativeLayout setdone = mdialog.findViewById(R.id.setbtn);
        Typeface font = Typeface.createFromAsset(mcontext.getAssets(), AppHelper.fontpath);
        dialogtitletxt.setTypeface(font);
        RecyclerView recyclerView = mdialog.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext));
        List<AudioItem> audioItems = new ArrayList<>();

        for (int i = 0; i < 1; i++) {
            // Position 0 plays R.raw.tone1 and is labelled "Tone 1"; this order must match
            // toneNames.
            audioItems.add(new AudioItem(R.raw.tone1));
            audioItems.add(new AudioItem(R.raw.tone2));
            audioItems.add(new AudioItem(R.raw.tone3));
            audioItems.add(new AudioItem(R.raw.tone4));
            audioItems.add(new AudioItem(R.raw.tone5));
            audioItems.add(new AudioItem(R.raw.tone6));
            audioItems.add(new AudioItem(R.raw.tone7));
        }
        // A new adapter per dialog, whose constructor also replaces uiUpdateHandler.
        audioItemAdapter = new AudioItemAdapter(audioItems);
        recyclerView.setAdapter(audioItemAdapter);

        setdone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before dismissing; the dismiss listener then releases the player.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

                // tonenumber holds the last tapped position; with no tap it is still 10, and the
                // stored tone, shown in tnm, is kept.
                settonenumber = tonenumber;
                if (settonenumber != 10) {
                    tnm.setText("T " + (settonenumber + 1));
                    // Tapping "Tone 3" gives position 2: the label shows "T 3" and changetn stores
                    // "2".
                    changetn = Integer.toString(settonenumber);
                }
                mdialog.dismiss();
            }
        });
        // Done, back and an outside tap all end the preview and release its player.
        mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                audioItemAdapter.stopPlayer();
            }
        });
        mdialog.show();
    }

    /**
     * Keeps one playing position and the holder showing its check; the player itself is the outer
     * mediaPlayer field.
     */
    private class AudioItemAdapter extends RecyclerView.Adapter<AudioItemAdapter.AudioItemsViewHolder> implements Handler.Callback {
        /**
         * NO_POSITION whenever no player is loaded; set together with mediaPlayer, so a match
         * always has a player.
         */
        private int playingPosition;
        /**
         * Holder showing the playing check; cleared when that view is recycled.
         */
        private AudioItemsViewHolder playingHolder;

        private List<AudioItem> audioItems;

        AudioItemAdapter(List<AudioItem> audioItems) {
            this.audioItems = audioItems;
            playingPosition = RecyclerView.NO_POSITION;
            // The handler runs on the creating thread, and this adapter is its callback.
            uiUpdateHandler = new Handler(this);
        }

        @Override
        public AudioItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioItemsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sounditem, parent, false));
        }

        @Override
        public void onBindViewHolder(AudioItemsViewHolder holder, int position) {
            // Rebinding the playing position makes this holder the playing one, so its check is
            // restored after scrolling.
            if (position == playingPosition) {
                playingHolder = holder;
                updatePlayingView();
            } else {
                updateNonPlayingView(holder);
            }

            holder.tvIndex.setText(toneNames[position]);
        }

        @Override
        public int getItemCount() {
            return audioItems.size();
        }

        @Override
        public void onViewRecycled(AudioItemsViewHolder holder) {
            super.onViewRecycled(holder);
            // The view is being reused for another row, so its check is hidden and the reference
            // dropped so later updates leave that view alone.
            if (playingPosition == holder.getAdapterPosition()) {
                updateNonPlayingView(playingHolder);
                playingHolder = null;
            }
        }

        private void updateNonPlayingView(AudioItemsViewHolder holder) {
            // Only the playing holder has pending ticks to cancel.
            if (holder == playingHolder) {

                uiUpdateHandler.removeMessages(MSG_PLAYING_TICK);
            }

            holder.checkdon.setVisibility(View.GONE);
        }

        /**
         * Both branches show the check, paused or playing. A tick is posted only while playing,
         * and handleMessage doesn't post another.
         */
        private void updatePlayingView() {
            if (mediaPlayer.isPlaying()) {
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_PLAYING_TICK, 100);
                playingHolder.checkdon.setVisibility(View.VISIBLE);
            } else {
                uiUpdateHandler.removeMessages(MSG_PLAYING_TICK);
                playingHolder.checkdon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Does nothing when no player exists, as after a done press that already released it.
         */
        public void stopPlayer() {
            if (mediaPlayer != null) {
                releaseMediaPlayer();
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the tick as handled; other codes are passed on.
            switch (msg.what) {

                case MSG_PLAYING_TICK:
                    return true;
            }
            return false;
        }

        /**
         * create returns a prepared player, so start follows directly. The completion listener is
         * empty, so a finished tone stays at its end until tapped again, when start replays it
         * from the beginning.
         */
        private void startMediaPlayer(int audioResId) {
            mediaPlayer = MediaPlayer.create(mcontext, audioResId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            mediaPlayer.start();
        }

        /**
         * Resetting the position makes the next tap load a fresh player instead of toggling a
         * released one.
         */
        private void releaseMediaPlayer() {
            if (playingHolder != null) {
                updateNonPlayingView(playingHolder);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playingPosition = RecyclerView.NO_POSITION;
        }

        class AudioItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvIndex;
            RelativeLayout mainrel;
            ImageView checkdon;

            AudioItemsViewHolder(final View itemView) {
                super(itemView);
                tvIndex = itemView.findViewById(R.id.tvIndex);
                mainrel = itemView.findViewById(R.id.mainrel);
                checkdon = itemView.findViewById(R.id.checkdon);
                mainrel.setOnClickListener(this);
                Typeface font = Typeface.createFromAsset(mcontext.getAssets(), AppHelper.fontpath);
                tvIndex.setTypeface(font);
            }

            @Override
            public void onClick(View v) {
                // Recorded on every tap, including pause toggles, so done keeps the last row
                // touched.
                tonenumber = getAdapterPosition();
                // Tapping the playing row toggles it; pause() lets start() play it again.
                if (getAdapterPosition() == playingPosition) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                } else {
                    // Switching rows clears the old check and releases the old player before
                    // starting the new tone, so only one player exists at a time.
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
                // Refreshes this row's check and tick for its new play state.
                updatePlayingView();
            }
        }
    }

    /**
     * Raw resource id of one previewable tone.
     */
    private static class AudioItem {
        final int audioResId;

        private AudioItem(int audioResId) {
            this.audioResId = audioResId;
        }
    }

    /**
     * Cached row views, stored in the row's tag by getView.
     */
    class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
        TextView packageInListView;
        RelativeLayout checkboxrel_dialog;
        ImageView donecheckbtn_dialog;
        RelativeLayout settingrel;
    }
}
