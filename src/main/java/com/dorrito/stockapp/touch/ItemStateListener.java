/*
 * Callbacks that a row's view holder gets as a touch drag on it starts and is cleared.
 */
package com.dorrito.stockapp.touch;

public interface ItemStateListener {
	void onItemSelected();
	void onItemClear();
}
