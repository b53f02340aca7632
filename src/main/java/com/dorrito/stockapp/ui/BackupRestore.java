/*
 * Backs up and restores the user's watchlists, their tickers and their alerts through one
 * Firestore document in the android_user_data_backup collection, named by documentId. backup packs
 * the three sets into three JSON string fields. restore reads them back on AppExecutors, deletes
 * every local watchlist, recreates the saved ones and adds their tickers and alerts. It then
 * refreshes quotes so that each alert can be re-sent to the alert server with its exchange symbol.
 * Alerts are stored per watchlist as '#'-joined JSON objects tagged with a class name, and
 * outcomes reach the optional callback as string resource ids.
 */
package com.dorrito.stockapp.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrito.stockapp.AlertRefresher;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StockUtils;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.serverapis.AlertGsonBuilder;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupRestore {

	/**
	 * Optional; when it is null, results are only logged. Set it before calling backup or restore,
	 * because the listeners read it when they fire.
	 */
	private BackupCallback callback;
	private String documentId;

	public BackupRestore(String documentId) {
		this.documentId = documentId;
	}

	public void backup() {
		Map<String, String> backupData = buildBackupData();
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		// set replaces the whole document, so each backup overwrites the previous one for this id.
		db.collection("android_user_data_backup").document(documentId).set(backupData)
			.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d("DataBackupRestoreUtil", "Data backup was successful");
					if (callback != null) {
						callback.onSuccess(R.string.backup_success_msg);
					}
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.e("DataBackupRestoreUtil", "Error adding document", e);
					if (callback != null) {
						callback.onError(R.string.restore_unknown_error);
					}
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			});
	}

	public void restore() {

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.collection("android_user_data_backup").document(documentId).get()
			.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
				@Override
				public void onComplete(Task<DocumentSnapshot> task) {
					if (task.isSuccessful()) {
						DocumentSnapshot document = task.getResult();
						// A successful read of a missing document is reported as backup not found,
						// not as a failure.
						if (document != null && document.exists()) {
							Log.d("DataBackupRestoreUtil", "Document fetched from DB");
							// Firestore delivers this listener on the main thread by default, so
							// parsing and the local watchlist rewrite run on AppExecutors instead.
							AppExecutors.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									Map<String, Object> data = document.getData();
									restoreFromMap(data);
								}
							});
						} else {
							Log.d("DataBackupRestoreUtil", "No such document");
							if (callback != null) {
								callback.onError(R.string.backup_not_found_error_msg);
							}
						}
					} else {
						Log.d("DataBackupRestoreUtil", "get failed with ", task.getException());
						if (callback != null) {
							callback.onError(R.string.restore_unknown_error);
						}
						if (task.getException() != null) {
							FirebaseCrashlytics.getInstance().recordException(task.getException());
						}
					}
				}
			});
	}

	private void restoreFromMap(Map<String, Object> data) {
		final Gson gson = new Gson();

		// These keys match buildBackupData; each value is itself a JSON string, and a value of any
		// other type makes this cast throw.
		String watchlist_data = (String) data.get("watchlists");
		String ticker_data = (String) data.get("tickers");
		String alert_data = (String) data.get("alerts");

		final Map<String, ArrayList<String>> tickerMap = gson.fromJson(ticker_data, new TypeToken<Map<String, ArrayList<String>>>() {
		}.getType());

		final List<Watchlist> watchlists = gson.fromJson(watchlist_data, new TypeToken<List<Watchlist>>() {
		}.getType());

		// Parsing into a raw Map is enough here because serializeAlertMap wrote every value as a
		// string.
		final Map<String, String> alert_data_map = gson.fromJson(alert_data, Map.class);

		final HashMap<String, ArrayList<Alert>> alertMap = deserializeAlertMap(alert_data_map);

		// Deleting first makes restore replace the local lists rather than merge the backup into
		// them.
		clearWatchlists();
		applyRestoredData(watchlists, alertMap, tickerMap);
	}

	private void clearWatchlists() {
		List<Watchlist> watchlists = StockAppApplication.getWatchlists();
		// Ids are copied out first, so that deleteWatchlist never runs while the list returned by
		// getWatchlists is being iterated.
		List<String> watchlistIds = new ArrayList<>();
		for (Watchlist watchlist : watchlists) {
			watchlistIds.add(watchlist.getId());
		}
		for (String watchlist : watchlistIds) {
			WatchlistManager.getInstance().deleteWatchlist(watchlist);
		}
	}

	private void applyRestoredData(List<Watchlist> watchlists, final Map<String, ArrayList<Alert>> alertMap, Map<String, ArrayList<String>> tickerMap) {
		//apply back to watchlists
		for (Watchlist watchlist : watchlists) {
			// The watchlists must exist again before tickers and alerts are attached to them by id
			// below.
			WatchlistManager.getInstance().restoreWatchlist(watchlist.getId(), watchlist.getName());
		}

		//watchlist cleared, now just add tickers and alerts
		for(String watchlist : tickerMap.keySet()) {
			ArrayList<String> tickerList = tickerMap.get(watchlist);
			// A watchlist key whose ticker list is null is skipped.
			if (tickerList != null) {
				for(String ticker : tickerList) {
					WatchlistManager.getInstance().addStockToWatchlist(watchlist, ticker);
				}
			}
		}

		for (String watchlist : alertMap.keySet()) {
			ArrayList<Alert> alertList = alertMap.get(watchlist);
			WatchlistManager.getInstance().addAlerts(watchlist, alertList);
		}


		//restore alerts and also refresh
		AlertRefresher alertRefresher = new AlertRefresher();
		// Success is reported only after the refresh, because saveAlerts needs the refreshed Stock
		// objects to work out each alert's exchange symbol.
		alertRefresher.setRefreshListener(new AlertRefresher.RefreshListener() {
			@Override
			public void onStocksRefreshed(ArrayList<Stock> stocks) {
				saveAlerts(stocks, flattenAlerts(alertMap));
				if(callback != null) {
					callback.onSuccess(R.string.restore_success_msg);
				}
			}
		});
		alertRefresher.refreshAllWatchlists();
	}

	private void saveAlerts(ArrayList<Stock> stocks, List<Alert> alerts) {
		for (Alert alert : alerts) {
			String tickerExchange = null;
			// Matches by equality with a Stock built from the ticker alone; when no refreshed
			// stock matches, the alert is sent with a null exchange symbol.
			int index = stocks.indexOf(new Stock(alert.getTicker()));
			if (index != -1) {
				Stock stock = stocks.get(index);
				tickerExchange = StockUtils.getYahooSymbol(stock);
			}
			Log.d("jdoe_save", "saved alert ticker = " + alert.getTicker() + ", watchlist = " + alert.getWatchlistId() + " alert = " + alert);
			AlertAPIImpl.getInstance().updateAlert(alert, tickerExchange);
		}
	}

	private List<Alert> flattenAlerts(Map<String, ArrayList<Alert>> alertMap) {
		ArrayList<Alert> alerts = new ArrayList<>();
		for(Map.Entry<String, ArrayList<Alert>> entry : alertMap.entrySet()) {
			alerts.addAll(entry.getValue());
		}
		return alerts;
	}


	/**
	 * Produces three string fields, watchlists, tickers and alerts, whose values are JSON text;
	 * restoreFromMap reads back the same keys.
	 */
	private Map<String, String> buildBackupData() {
		final HashMap<String, ArrayList<String>> tickerMap = StockAppApplication.getWatchlistSymbols();
		final HashMap<String, ArrayList<Alert>> alertMap = StockAppApplication.getAlertsMap();
		final List<Watchlist> watchlists = StockAppApplication.getWatchlists();

		final Gson gson = new Gson();
		Map<String, String> backupData = new HashMap<>();

		String ticker_data = gson.toJson(tickerMap);
		String alert_data = gson.toJson(serializeAlertMap(alertMap));
		String watchlist_data = gson.toJson(watchlists);

		backupData.put("watchlists", watchlist_data);
		backupData.put("tickers", ticker_data);
		backupData.put("alerts", alert_data);
		return backupData;
	}

	/**
	 * Maps each watchlist id to one string of its alerts; for example, two alerts give
	 * "{...}#{...}" and no alerts give an empty string.
	 */
	private Map<String, String> serializeAlertMap(Map<String, ArrayList<Alert>> alertMap) {
		Map<String, String> serializedMap = new HashMap<>();
		for(String watchlist : alertMap.keySet()) {
			ArrayList<Alert> alerts = alertMap.get(watchlist);
			String serializedAlerts = serializeAlerts(alerts);
			serializedMap.put(watchlist, serializedAlerts);
		}
		return serializedMap;
	}

	private HashMap<String, ArrayList<Alert>> deserializeAlertMap(Map<String, String> serializedMap) {
		HashMap<String, ArrayList<Alert>> alertMap = new HashMap<>();
		for(String watchlist : serializedMap.keySet()) {
			String serializedAlerts = serializedMap.get(watchlist);
			ArrayList<Alert> alerts = deserializeAlerts(watchlist, serializedAlerts);
			alertMap.put(watchlist, alerts);
		}
		return alertMap;
	}

	private String serializeAlerts(List<Alert> alerts) {
		StringBuilder sb = new StringBuilder();
		Gson gson = AlertGsonBuilder.createGson();
		for (int i = 0; i < alerts.size(); i++) {
			Alert alert = alerts.get(i);
			String watchlistId = alert.getWatchlistId();
			// The watchlist id is left out of the JSON because the map key already carries it. It
			// is put back right after, so the live alert stays unchanged, and deserializeAlerts
			// restores it from that key.
			alert.setWatchlistId(null);
			JsonElement jsonObject = gson.toJsonTree(alert);
			alert.setWatchlistId(watchlistId);

			//add className to json
			jsonObject.getAsJsonObject().addProperty("C", AlertGsonBuilder.getClassName(alert));

			// The JSON now carries the class name under "C", which deserializeAlerts uses to pick
			// the concrete Alert subtype.
			String json = gson.toJson(jsonObject);
			sb.append(json);
			// The separator goes only between entries, so three alerts give json#json#json.
			if (i != alerts.size() - 1) {
				sb.append("#");
			}
		}
		return sb.toString();
	}

	private ArrayList<Alert> deserializeAlerts(String watchlist, String serializedString) {
		ArrayList<Alert> alerts = new ArrayList<>();
		// An empty string means a watchlist with no alerts; splitting it would yield one empty
		// element to parse.
		if(serializedString.isEmpty()) {
			return alerts;
		}
		// The split relies on '#' never appearing inside a serialized alert.
		String[] alertsStr = serializedString.split("#");
		Gson gson = AlertGsonBuilder.createGson();
		for (String alertStr : alertsStr) {
			Map<String, String> jsonObject = gson.fromJson(alertStr, Map.class);
			String className = jsonObject.get("C");
			// Entries without a "C" class name are skipped rather than parsed.
			if (className != null) {
				Alert alert = gson.fromJson(alertStr, AlertGsonBuilder.getTypeForClassName(className));
				alert.setWatchlistId(watchlist);
				alerts.add(alert);
			}
		}
		return alerts;
	}

	public void setCallback(BackupCallback callback) {
		this.callback = callback;
	}

	/**
	 * Both methods receive a string resource id for the message to show.
	 */
	public interface BackupCallback {
		void onSuccess(int messageResId);

		void onError(int messageResId);
	}
}
