/*
 * Decides when to ask for an app rating using three Prefs values: the day of first launch counted
 * in days since the epoch, a launch counter, and a never-show-again flag. Each call to
 * maybeShowRating counts one launch until more than 50 are counted. After that, once 20 days have
 * passed since the first launch, it shows the dialog on each call until a button stops it or
 * delays it.
 */
package com.dorrito.stockapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.alertcheck.Analytics;

public class RatingPrompt {

	/**
	 * isUserOld reads Prefs once per process and caches the value, so a later write of
	 * prefs.isUserOld in the same process is not seen.
	 */
	private static boolean userOldLoaded;
	private static boolean userOldCache;

	public static boolean isRatingDue(int daysFromInstall) {
		final int DATE_APP_FROM_INSTALL = Prefs.getInt("prefs.rate.date_firstlaunch", 0);
		// Zero means the first-launch day was never stored, so nothing is due yet.
		if (DATE_APP_FROM_INSTALL != 0) {
			final int currentDate = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
			// For example, a first launch on day 19000 with daysFromInstall 7 is due from day
			// 19007.
			return (currentDate >= DATE_APP_FROM_INSTALL + daysFromInstall);
		}
		return false;
	}

	public static boolean isUserOld() {
		if (userOldLoaded) {
			return userOldCache;
		}
		userOldCache = Prefs.getBoolean("prefs.isUserOld", false);
		userOldLoaded = true;
		return userOldCache;
	}

	public static void maybeShowRating(final Context context) {
		//dont show if the user chose not to see it again
		boolean hasRatedBefore = Prefs.getBoolean("prefs.rate.donotshowagain", false);
		if (hasRatedBefore) {
			return;
		}

		int launch_count = Prefs.getInt("prefs.rate.launch_count", 0);
		int DATE_APP_FROM_INSTALL = Prefs.getInt("prefs.rate.date_firstlaunch", 0);

		if (DATE_APP_FROM_INSTALL == 0) {
			DATE_APP_FROM_INSTALL = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
			Prefs.putInt("prefs.rate.date_firstlaunch", DATE_APP_FROM_INSTALL);
		}

		// Wait until more than 50 launches before prompting
		if (launch_count > 50) {
			int currentDate = (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);

			// Check if date limit has passed
			if (currentDate >= (DATE_APP_FROM_INSTALL + 20)) {
				// The dialog is shown on every qualifying call until one of its buttons changes
				// the prefs.
				showRatingDialog(context);
				Prefs.putBoolean("prefs.isUserOld", true); //if user launched 20 days after install, then he is old
			}
		} else {
			// The counter stops at 51: a call at 50 raises it to 51, and every later call takes
			// the date branch instead.
			launch_count++;
			Prefs.putInt("prefs.rate.launch_count", launch_count);
		}
	}

	public static void showRatingDialog(Context context) {

		// Build the rating dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);

		// Inflate dialog layout
		LayoutInflater inflater = LayoutInflater.from(context);
		final View inflatedView = inflater.inflate(R.layout.rating_dialog_layout, null);
		builder.setView(inflatedView);

		final AlertDialog dialog = builder.create();

		// Different buttons
		inflatedView
			.findViewById(R.id.negativeBtn)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Prefs.putBoolean("prefs.rate.donotshowagain", true);
					//log analytics
					Analytics.logItemSelection("Rating", "never");
					dialog.dismiss();
				}
			});

		inflatedView
			.findViewById(R.id.positive_btn)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Prefs.putBoolean("prefs.rate.donotshowagain", true);
					//open market
					context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.example.stockapp")));
					//log in anlaytics
					Analytics.logItemSelection("Rating", "success");
					dialog.dismiss();
				}
			});

		inflatedView
			.findViewById(R.id.remindLater)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Later lowers the counter by ten, for example from 51 to 41, so ten more
					// counting launches pass and the eleventh shows the dialog again.
					Prefs.putInt("prefs.rate.launch_count", Prefs.getInt("prefs.rate.launch_count", 0) - 10);
					//log analytics
					Analytics.logItemSelection("Rating", "later");
					dialog.dismiss();
				}
			});
		// Taps outside no longer dismiss the dialog, but back still cancels it because the builder
		// is cancelable; cancelling changes no prefs, so the dialog returns on the next qualifying
		// launch.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
