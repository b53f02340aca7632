/*
 * Shows or hides the soft keyboard through InputMethodManager.
 */
package com.dorrito.stockapp.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtils {

	public static void showKeyboard(EditText editText, Context context) {
		// The field is made focusable first so that requestFocus can succeed and the keyboard has
		// a target.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When nothing has focus, a new unattached View stands in, so getWindowToken is never
			// called on null.
			view = new View(activity);
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
