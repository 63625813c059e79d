/*
 * Backs the mix-colour list with a RecyclerView. Each row shows one ColorDto's colour, and changes
 * are written straight into the list the adapter was given, which the caller also holds. Colour
 * picks and moves are reported through ColorSelected so the caller can redraw, while removals
 * change only the list and the rows.
 */
package dev.andro.photoedge.lwp.len;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import dev.andro.photoedge.lwp.R;

import java.util.List;

/**
 * Rows of the mix colours, one per colour. A tap picks a new colour for the row, and a long-press
 * drag (SimpleItemTouchHelperCallback) moves it.
 */
public class MultiColorAdapter extends RecyclerView.Adapter<MultiColorAdapter.ColorViewHolder> implements ItemTouchHelperAdapter {

    Activity mcontext;
    List<ColorDto> colorList;
    ColorSelected colorSelected;
    /**
     * Holds the last colour picked in any row, and is red until the first pick. It seeds the
     * picker for every row, so a dialog opens on the previous pick, not on the tapped row's own
     * colour.
     */
    int select_color = Color.RED;

    public MultiColorAdapter(Activity context, List<ColorDto> colorList, ColorSelected colorSelected) {
        this.mcontext = context;
        this.colorList = colorList;
        this.colorSelected = colorSelected;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Each row shows only its colour as the background, with no text set here.
        holder.color_item.setBackgroundColor(colorList.get(position).color);
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    @Override
    public void onItemDismiss(int i) {
        colorList.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Moves the colour from i to i2; it is handed on so the strip of colours follows.
     */
    @Override
    public void onItemMove(int i, int i2) {
        // remove returns the moved item, which is then inserted at i2. For [A, B, C], moving 0 to
        // 2 gives [B, C] and then [B, C, A].
        colorList.add(i2, colorList.remove(i));
        notifyItemMoved(i, i2);
        colorSelected.onSelect(colorList.get(i2));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView color_item;

        ColorViewHolder(View itemView) {
            super(itemView);
            color_item = itemView.findViewById(R.id.color_item);
            color_item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The ColorDto is fetched at tap time and kept final, so the chosen colour goes to the
            // object that was tapped even if rows move while the dialog is open.
            final ColorDto colorDto = colorList.get(getAdapterPosition());
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setDialogTitle(0)
                    .setAllowPresets(true)
                    .setAllowCustom(true)
                    .setShowAlphaSlider(false)
                    .setShowColorShades(true)
                    .setColor(select_color)
                    .create();
            dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                @Override
                public void onColorSelected(int dialogId, int color) {
                    select_color = color;
                    colorDto.color = color;
                    // Every row is rebound, since only the ColorDto object is known here and not
                    // its current position.
                    notifyDataSetChanged();
                    colorSelected.onSelect(colorDto);
                }

                @Override
                public void onDialogDismissed(int dialogId) {
                }
            });
            // Shown through the activity's framework FragmentManager, not a support one.
            dialog.show(mcontext.getFragmentManager(), "default_color");
        }
    }
}
