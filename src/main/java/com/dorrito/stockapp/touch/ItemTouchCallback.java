/*
 * Adapts RecyclerView's ItemTouchHelper so that a long press starts a vertical drag, and each step
 * of that drag is forwarded as adapter positions to a TouchActionListener. The view holder is told
 * through ItemStateListener when a drag begins and when it is cleared, so every holder in the
 * attached list must implement that interface.
 */
package com.dorrito.stockapp.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

	private final TouchActionListener listener;

	public ItemTouchCallback(TouchActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		// Drag is limited to up and down; the start/end pair is passed as the swipe directions.
		return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
		super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
		// ItemTouchHelper calls this only after onMove has returned true for the same pair of
		// rows.
		listener.onMoved(fromPos, toPos);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// Rows of different view types never swap; returning false leaves the dragged row in
		// place.
		if (source.getItemViewType() != target.getItemViewType()) {
			return false;
		}

		listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
		int swipedPosition = viewHolder.getAdapterPosition();
		listener.onSwiped(swipedPosition);
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			// A non-idle state guarantees a holder here; the cast throws if that holder is not an
			// ItemStateListener.
			ItemStateListener itemStateListener = (ItemStateListener) viewHolder;
			itemStateListener.onItemClear();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		ItemStateListener itemStateListener = (ItemStateListener) viewHolder;
		itemStateListener.onItemSelected();
	}
}
