/*
 * Defines the list sort options, each with a persisted integer code and a label, plus a shared
 * ascending flag; loadFromPrefs and saveToPrefs round-trip the chosen option and its direction
 * through two Prefs keys.
 */
package com.dorrito.stockapp.sorting;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.Prefs;

import java.util.Arrays;
import java.util.List;

public enum SortCriteria {

	Disabled(-2, R.string.no_sort),
	NoSort(-1, R.string.no_sort),
	ByPrice(1, R.string.sort_by_price),
	ByName(2, R.string.sort_by_name),
	ByPercentage(3, R.string.sort_by_percentage);

	/**
	 * Enum constants are single shared instances, so setAscending on one changes the direction
	 * that every holder of that constant sees.
	 */
	private boolean ascending;
	private int code;
	private int labelRes;

	private SortCriteria(int code, int resId) {
		this.code = code;
		this.labelRes = resId;
	}

	public int getCode() {
		return code;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public static SortCriteria fromCode(int code) {
		for (SortCriteria c : values()) {
			if (code == c.getCode()) {
				return c;
			}
		}
		// A code that matches no constant throws here, and loadFromPrefs passes that exception on
		// to its caller.
		throw new IllegalArgumentException();
	}

	public static boolean isSortEnabled() {
		// NoSort still counts as enabled; only Disabled, which is also the default when nothing is
		// stored, returns false.
		return !loadFromPrefs().equals(SortCriteria.Disabled);
	}

	public static SortCriteria loadFromPrefs() {
		int code = Prefs.getInt("sort_criteria_pref", SortCriteria.Disabled.getCode());
		boolean ascending = Prefs.getBoolean("sort_order_pref", false);
		SortCriteria criteria = fromCode(code);
		criteria.setAscending(ascending);
		return criteria;
	}

	public static void saveToPrefs(SortCriteria criteria) {
		Prefs.putInt("sort_criteria_pref", criteria.getCode());
		Prefs.putBoolean("sort_order_pref", criteria.isAscending());
	}

	public static List<SortCriteria> getSelectableCriteria() {
		return Arrays.asList(ByName, ByPrice, ByPercentage);
	}

	@Override
	public String toString() {
		return StockAppApplication.getContext().getString(labelRes);
	}
}
