/*
 * Declares two callbacks an adapter implements for item dismiss and item move events.
 */
package dev.andro.photoedge.lwp.len;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int i);

    void onItemMove(int i, int i2);
}
