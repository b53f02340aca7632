/*
 * Receives drag and swipe events from the touch callback as adapter positions.
 */
package com.dorrito.stockapp.touch;

public interface TouchActionListener {
	void onMoved(int fromPosition, int toPosition);

	void onMove(int fromPosition, int toPosition);

	void onSwiped(int position);
}
