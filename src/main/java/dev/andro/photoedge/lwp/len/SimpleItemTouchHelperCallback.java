/*
 * Lets a RecyclerView reorder items by long-press drag and forwards each move to the adapter when
 * it is a MultiColorAdapter. Swipe directions are included in the movement flags, but
 * isItemViewSwipeEnabled returns false, so no swipe starts from a touch.
 */
package dev.andro.photoedge.lwp.len;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerView.Adapter mAdapter;

    /**
     * Constructor. Sets the adapter that receives move events.
     */
    public SimpleItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up or down
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        // swipe start or end
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        if(mAdapter instanceof MultiColorAdapter)
        {
            ((MultiColorAdapter) mAdapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returns true for any adapter, so the helper treats each drag step as done even when no
        // MultiColorAdapter moved the item.
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mAdapter instanceof MultiColorAdapter) {
        }

    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

}
