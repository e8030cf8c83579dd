/*
 * Bridges ItemTouchHelper drag gestures to FavoritesAdapter.moveItem, which reorders the rows and
 * saves the order.
 */
package app.fragments;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavoritesAdapter;

// Rows are dragged in every direction (the grid) and never swiped.
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final FavoritesAdapter adapter;

    public ItemTouchCallback(FavoritesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero swipe flags turn swiping off, which is why onSwiped can stay empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move happened, so dragging continues from the new
        // position. moveItem has already notified the adapter.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
