/*
 * Edits the multi-colour list for the edge lighting. The saved JSON is parsed into one list that
 * the adapter, its drag helper and the colour strip all share, so a change made through any of
 * them shows in the others. Each pick or move calls onSelect, which redraws the strip. Done writes
 * the list back and restarts the lighting service on tab 2.
 */
package dev.andro.photoedge.lwp.len;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.andro.photoedge.lwp.R;

import java.util.ArrayList;

/**
 * Mix colours for the lighting: colours are added, changed and reordered here, and Done stores
 * them as JSON for EdgeLightingService's tab 2.
 */
public class MixColorActivity extends AppCompatActivity implements ColorSelected {

    Preferences preferences;
    ArrayList<ColorDto> colorList;
    MultiColorAdapter multiColorAdapter;
    FrameLayout mix_color_strip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_color);
        preferences = new Preferences(this);

        // An empty stored string gives an empty list without parsing. Otherwise Gson rebuilds
        // ColorDto objects through the generic TypeToken, since a plain class token would lose the
        // element type.
        String json = preferences.getMultiColor();
        colorList = json.length() == 0 ? new ArrayList<ColorDto>()
                : new Gson().<ArrayList<ColorDto>>fromJson(json, new TypeToken<ArrayList<ColorDto>>() {
        }.getType());

        mix_color_strip = findViewById(R.id.mix_color_strip);
        RecyclerView mix_color_list = findViewById(R.id.mix_color_list);
        mix_color_list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this same list object, not a copy, so the add below and the adapter's
        // moves and removals all act on the list that Done saves.
        multiColorAdapter = new MultiColorAdapter(this, colorList, this);
        mix_color_list.setAdapter(multiColorAdapter);
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(multiColorAdapter)).attachToRecyclerView(mix_color_list);
        ShowColors();

        Button btn_add_color = findViewById(R.id.btn_add_color);
        btn_add_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service blinks through 20 colour slots, so no more than 20 colours are kept.
                if (colorList.size() < 20) {
                    colorList.add(new ColorDto());
                    multiColorAdapter.notifyItemInserted(colorList.size() - 1);
                    ShowColors();
                }
            }
        });

        Button btn_mix_done = findViewById(R.id.btn_mix_done);
        btn_mix_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved and tab 2 chosen before the restart, so the service starts
                // with both already stored.
                preferences.setMultiColor(new Gson().toJson(colorList));
                preferences.setIndexTab(2);
                // The stop flag is true only around stopSV and is cleared again before startSV is
                // called.
                preferences.setStop(true);
                Utils.stopSV(MixColorActivity.this);
                preferences.setStop(false);
                Utils.startSV(MixColorActivity.this);
                finish();
            }
        });
    }

    @Override
    public void onSelect(ColorDto colorDto) {
        ShowColors();
    }

    /**
     * The strip is cleared before the new layout is added, so repeated calls replace the strip
     * instead of stacking one per call.
     */
    private void ShowColors() {
        mix_color_strip.removeAllViews();
        mix_color_strip.addView(Utils.multiColorLayout(this, colorList));
    }
}
