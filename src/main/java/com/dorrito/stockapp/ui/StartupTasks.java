/*
 * Groups static startup steps that an activity calls: an update check with a delayed toast, the
 * keep-screen-on setting, a one-time storage permission request and its result, and resetting
 * premium features after a subscription lapses. It also sends a capped analytics event and
 * registers the backend user. Several steps are driven by Prefs flags that they clear once their
 * work is done.
 */
package com.dorrito.stockapp.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dorrito.stockapp.AppUpdateChecker;
import com.dorrito.stockapp.PermissionHelper;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.serverapis.APIExecutorServiceCommunicator;
import com.dorrito.stockapp.serverapis.user.UserAPIImpl;
import com.dorrito.stockapp.sorting.SortCriteria;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

public class StartupTasks {

	public static void showUpdateMessage(Activity activity) {
		AppUpdateChecker.checkAndStartUpdate(activity);
		final Handler handler = new Handler(activity.getMainLooper());
		// The toast is posted one second later on the main looper, after the update check has
		// started.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, R.string.update_message, Toast.LENGTH_LONG).show();
			}
		}, 1000);
	}

	public static void keepScreenAwake(Activity activity) {
		// The flag is added or cleared on every call, so a changed setting applies the next time
		// this runs.
		boolean isKeepScreenAwakeOnWatchlist = Prefs.getBoolean(AppUtils.getAppString(R.string.pref_keep_watchlist_screen_awake_checkbox_key), false);
		if (isKeepScreenAwakeOnWatchlist) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void requestStorageAccess(Activity activity) {
		boolean shouldRequestStorageAccess = Prefs.getBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, false);

		if (shouldRequestStorageAccess) {
			boolean shouldShowStorageAccessDialog = new PermissionHelper().requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 192);
			// When requestPermission returns false, the request flag is cleared, so later launches
			// stop asking.
			if(!shouldShowStorageAccessDialog) {
				Prefs.putBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, false);
			}
		}
	}

	public static void checkSubscriptionExpiry() {
		if (!BillingManager.getInstance().hasMonthlyOrPremium1()) {
			// This flag makes the reset run only once: it is cleared after the sort is reset and
			// the watchlists are trimmed.
			if (Prefs.getBoolean("com.jdoe.stockapp.pref.was_user_subscribed_recently", false)) {
				//reset sort criteria
				SortCriteria.saveToPrefs(SortCriteria.Disabled);
				//trim watchlist history
				trimWatchlistHistory();
				Prefs.putBoolean("com.jdoe.stockapp.pref.was_user_subscribed_recently", false);
			}
		}
	}

	private static void trimWatchlistHistory() {
		// The selected watchlist keeps its first ten tickers; for example, with 14 tickers, the
		// ones at positions 10 to 13 are deleted.
		String currentWatchlist = WatchlistManager.getInstance().getCurrentSelectedWatchlist().getId();
		final int PREMIUM_MAX_HISTORY = 10;

		List<String> tickers = WatchlistManager.getInstance().getWatchlistStocks(currentWatchlist);
		if (tickers.size() > PREMIUM_MAX_HISTORY) {
			// subList returns views, so both ranges are copied into new lists before being passed
			// on.
			List<String> deleteList = new ArrayList<>(tickers.subList(PREMIUM_MAX_HISTORY, tickers.size()));
			Log.d("jdoe_clear", "delete list is "+deleteList);
			WatchlistManager.getInstance().updateWatchlistStocks(currentWatchlist, deleteList, new ArrayList<>(tickers.subList(0, PREMIUM_MAX_HISTORY)));
		}

		//repeat for other watchlists
		for(Watchlist watchlist : WatchlistManager.getInstance().getWatchlists()) {
			// Ids are compared ignoring case when skipping the selected watchlist.
			if (watchlist.getId().equalsIgnoreCase(currentWatchlist)) continue;
			tickers = WatchlistManager.getInstance().getWatchlistStocks(watchlist.getId());
			List<String> deleteList = new ArrayList<>(tickers);
			Log.d("jdoe_clear", "delete list is "+deleteList);
			// Every other watchlist has all of its tickers deleted and keeps none.
			WatchlistManager.getInstance().updateWatchlistStocks(watchlist.getId(), deleteList, new ArrayList<String>());
		}
	}

	public static void logUnsubscribedEvent() {
		//only first 2 times
		final int MAX_COUNT = 2;
		int triedCount = Prefs.getInt("Unpurchased_event_sent", 0);
		// The counter is persisted and raised only when the event is logged, so the event is
		// logged at most twice overall.
		if (triedCount < MAX_COUNT && !BillingManager.getInstance().checkNoPremium() && !BillingManager.getInstance().isMonthlySubscribed()) {
			Analytics.logClick("UnSubscribed");
			Prefs.putInt("Unpurchased_event_sent", ++triedCount);
		}
	}

	public static void onStoragePermissionResult(Activity activity, int[] grantResults) {

		// An empty result array, as from an interrupted request, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Prefs.putBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, false);
		} else {

			// After a denial, a false rationale answer indicates the user chose not to be asked
			// again, so the message points to settings instead.
			boolean userPermanentlyDeniedPermission = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

			int negativeCTA = R.string.permission_msg_missing_ringtone;
			if (userPermanentlyDeniedPermission) {
				negativeCTA = R.string.permission_msg_missing_ringtone_settings;
			}
			PermissionHelper permissionHelper = new PermissionHelper();
			permissionHelper.showPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.storage_permission_dialog_heading, negativeCTA, 192);
		}
	}

	public static void registerUser() {
		//register this user from app launch
		if(UserPrefs.getEmailId().isEmpty()) {
			UserPrefs.setEmailId(UserPrefs.getOrCreateEmailId());
		}

		// Exactly one branch runs: with no backend id the user is fetched, a changed device token
		// triggers a preference sync, and otherwise the API communicator starts.
		if (UserPrefs.getBackendUserId().isEmpty()) {
			UserAPIImpl.getInstance().fetchUser(UserPrefs.getEmailId());
		} else if (Prefs.getBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, false)) {
			Log.d("jdoe_fcm", "fcm has changed");
			//token has changed
			UserAPIImpl.getInstance().syncUserPreferences();
		} else {
			APIExecutorServiceCommunicator.getInstance().start();
		}
	}
}
