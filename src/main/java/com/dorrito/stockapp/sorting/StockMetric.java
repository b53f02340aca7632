/*
 * Lists the stock values a user can pick, each showing a localized label through toString, looked
 * up from the application context on every call.
 */
package com.dorrito.stockapp.sorting;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;

public enum StockMetric {

	Price(R.string.enum_price),
	DailyPercentage(R.string.enum_daily),
	NetPercentage(R.string.enum_net),
	Volume(R.string.enum_volume);

	private int labelRes;

	StockMetric(int resId) {
		this.labelRes = resId;
	}

	@Override
	public String toString() {
		return StockAppApplication.getContext().getString(labelRes);
	}
}
