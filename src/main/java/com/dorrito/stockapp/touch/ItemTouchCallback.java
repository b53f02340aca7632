package com.dorrito.stockapp.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

	private final TouchActionListener listener;

	public ItemTouchCallback(TouchActionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean r() {
		return true;
	}

	@Override
	public boolean q() {
		return false;
	}

	@Override
	public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// 3 = up | down, 48 = start | end
		final int dragFlags = 3;
		return ItemTouchHelper.Callback.t(dragFlags, 48);
	}

	@Override
	public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
		super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
		listener.onMoved(fromPos, toPos);
	}

	@Override
	public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		if (source.n() != target.n()) {
			return false;
		}

		listener.onMove(source.l(), target.l());
		return true;
	}

	@Override
	public void B(RecyclerView.ViewHolder viewHolder, int swipeDir) {
		int swipedPosition = viewHolder.l();
		listener.onSwiped(swipedPosition);
	}

	@Override
	public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			ItemStateListener itemStateListener = (ItemStateListener) viewHolder;
			itemStateListener.onItemClear();
		}
		super.A(viewHolder, actionState);
	}

	@Override
	public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.c(recyclerView, viewHolder);
		ItemStateListener itemStateListener = (ItemStateListener) viewHolder;
		itemStateListener.onItemSelected();
	}
}
