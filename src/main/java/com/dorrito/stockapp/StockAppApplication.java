/*
 * Application class that holds process-wide state as statics: the app context, the database
 * repository, watchlists, symbols per watchlist, alerts per watchlist, and the
 * alert-triggered-times map persisted as JSON. onCreate sets up the context first, then the
 * collections, and loads them from the database and Prefs, so the static getters return null
 * before onCreate runs. It also starts Firebase, ads, remote config and the night mode setting.
 */
package com.dorrito.stockapp;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.database.AlertDbTasks;
import com.dorrito.stockapp.database.StocksDatabaseHelper;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.UserPrefs;
import com.dorrito.stockapp.watchlist.Watchlist;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StockAppApplication extends Application {

	public static final String KEY_HOUR_TRIGGERED_TIME_MAP = "com.alex.stockapp.pref.alert_triggered_time_map";
	public static final String KEY_REQUEST_STORAGE_ACCESS = "stockapp.should_request_storage_access.pref";
	public static final String KEY_PREVENT_SWIPE_NOTIF = "pref_alert_prevent_swipe_notif";
	public static final String KEY_SOUND_TYPE = "com.alex.stockapp.pref.alert_sound_type";
	public static final String KEY_SOUND_TYPE_SAVED = "com.alex.stockapp.pref.alert_sound_type_saved";
	public static final String KEY_NOTIF_CHANNEL_ID = "com.alex.stockapp.pref.notif_channel_id";
	public static final String KEY_HAS_DEVICE_TOKEN_CHANGED = "com.alex.has_device_token_changed_pref_key";

	private static Context appContext;
	private static AlertDbTasks repository;
	private static HashMap<String, ArrayList<Alert>> alertsMap;
	private static HashMap<String, ArrayList<String>> watchlistSymbols;
	private static List<Watchlist> watchlists;
	/**
	 * Alert key to triggered time; "-1" marks an alert whose notification was dismissed. Shared
	 * with NotificationSwipeReceiver, hence the concurrent map.
	 */
	private static ConcurrentHashMap<String, String> alertTriggeredTimes;
	private static SharedPreferences defaultPrefs;
	private static JobScheduler jobScheduler;
	private static FirebaseAnalytics analytics;
	private static StrictMode.VmPolicy vmPolicy;

	/**
	 * An empty pref leaves an empty map; if the JSON fails to parse, the empty map created first
	 * is kept and the bad JSON is logged to analytics.
	 */
	private static void loadTriggeredTimes() {
		alertTriggeredTimes = new ConcurrentHashMap<>();
		Gson gson = new Gson();
		Type mapType = new TypeToken<ConcurrentHashMap<String, String>>() {
		}.getType();
		String alertTriggeredTimeJson = Prefs.getString(KEY_HOUR_TRIGGERED_TIME_MAP, "");
		if (!alertTriggeredTimeJson.isEmpty()) {
			try {
				alertTriggeredTimes = gson.fromJson(alertTriggeredTimeJson, mapType);
			} catch (JsonParseException e) {
				e.printStackTrace();
				Analytics.logItemSelection(
						"Alert_triggered_time_map_error_event",
						alertTriggeredTimeJson);
			}
		}
	}

	public static ConcurrentHashMap<String, String> getAlertTriggeredTimes() {
		return alertTriggeredTimes;
	}

	public static Context getContext() {
		return appContext;
	}

	public static AlertDbTasks getRepository() {
		return repository;
	}

	public static FirebaseAnalytics getAnalytics() {
		if (analytics == null) {
			analytics = FirebaseAnalytics.getInstance(appContext);
		}
		return analytics;
	}

	public static JobScheduler getJobScheduler() {
		return jobScheduler;
	}

	/**
	 * Falls back to lazy creation in case it is used before onCreate assigns it.
	 */
	public static SharedPreferences getDefaultPrefs() {
		if (defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
		return defaultPrefs;
	}

	public static HashMap<String, ArrayList<Alert>> getAlertsMap() {
		return alertsMap;
	}

	public static HashMap<String, ArrayList<String>> getWatchlistSymbols() {
		return watchlistSymbols;
	}

	public static List<Watchlist> getWatchlists() {
		return watchlists;
	}

	/**
	 * Appends to the collections created in onCreate and must run after them. Every watchlist ends
	 * up with an entry in both maps, empty if it has no symbols or alerts, and alerts are grouped
	 * by their watchlist id. For example, alerts for watchlists A, A and B give A two alerts and B
	 * one.
	 */
	public static void loadData() {

		watchlistSymbols.putAll(repository.getWatchlistStocks());
		watchlists.addAll(repository.getWatchlists());


		Set<String> alertKeySet = watchlistSymbols.keySet();
		for (Watchlist watchlist : watchlists) {
			String watchlistId = watchlist.getId();
			if (!alertKeySet.contains(watchlistId)) {
				watchlistSymbols.put(watchlistId, new ArrayList<String>());
			}
		}

		List<Alert> alertList = repository.getAlerts();
		for (Alert alert : alertList) {
			String watchlistId = alert.getWatchlistId();
			ArrayList<Alert> watchlistAlerts = alertsMap.get(watchlistId);
			if (watchlistAlerts == null) {
				watchlistAlerts = new ArrayList<>();
				alertsMap.put(watchlistId, watchlistAlerts);
			}
			watchlistAlerts.add(alert);
		}
		for (Watchlist watchlist : watchlists) {
			if (!alertsMap.containsKey(watchlist.getId())) {
				alertsMap.put(watchlist.getId(), new ArrayList<Alert>());
			}
		}
	}

	/**
	 * Any exception from the connectivity service counts as offline.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		try {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			connected = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * True once onCreate has run in this process.
	 */
	public static boolean isAppRunning() {
		return appContext != null;
	}

	/**
	 * Called after a refresh has put new triggered times into the map: keeps them across restarts.
	 */
	public static void onAlertsTriggered() {
		saveTriggeredTimes();
	}

	/**
	 * Writes the whole map as JSON under KEY_HOUR_TRIGGERED_TIME_MAP, the key that
	 * loadTriggeredTimes reads.
	 */
	public static void saveTriggeredTimes() {
		Gson gson = new Gson();
		Prefs.putString(KEY_HOUR_TRIGGERED_TIME_MAP, gson.toJson(alertTriggeredTimes));
	}

	/**
	 * Installs a VM policy with no checks, only once per process, so file: sound URIs can be
	 * handed to the system without tripping the file-URI exposure check.
	 */
	public static void enableStrictMode() {
		if (vmPolicy == null) {
			vmPolicy = new StrictMode.VmPolicy.Builder()
					.build();
			StrictMode.setVmPolicy(vmPolicy);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("alex_time", "application on create coming");
		// Set first because Prefs and the static getters used below depend on the context.
		appContext = getApplicationContext();

		StockRefreshScheduler.initHandler();

		alertsMap = new HashMap<>();
		watchlistSymbols = new HashMap<>();
		watchlists = new ArrayList<>();
		StocksDatabaseHelper dbHelper = new StocksDatabaseHelper(getApplicationContext());
		repository = new AlertDbTasks(dbHelper);
		jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		analytics = FirebaseAnalytics.getInstance(this);
		// The repository and empty collections above must exist before this call.
		loadData();
		loadTriggeredTimes();
		FcmTokenSync.syncFcmToken();
		RemoteConfigManager.getInstance().applyConfig();
		String backendUid = UserPrefs.getBackendUserId();
		// The Crashlytics user id is set only when a backend id has been stored.
		if (!backendUid.isEmpty()) {
			FirebaseCrashlytics.getInstance().setUserId(backendUid);
		}
		FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
		firebaseMessaging.setAutoInitEnabled(true);
		AppUtils.loadPrefs();
		AudienceNetworkAds.initialize(this);
		// the dark mode chosen on the appearance screen
		AppCompatDelegate.setDefaultNightMode(defaultPrefs.getBoolean("is_dark_mode", false)
				? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
	}
}
