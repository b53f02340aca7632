/*
 * Reads and writes the user's identity values in Prefs, where an empty string or false means the
 * value is not set.
 */
package com.dorrito.stockapp.ui;

import java.util.UUID;

import com.dorrito.stockapp.Prefs;

public class UserPrefs {

	public static String getEmailId() {
		return Prefs.getString("com.jdoe.stockapp.pref_emailId", "");
	}

	public static String getDeviceToken() {
		return Prefs.getString("com.jdoe.stock_device_token_pref_key", "");
	}

	/**
	 * When no id is stored, a random UUID string is saved under the same key that setEmailId uses,
	 * so later calls return that value.
	 */
	public static String getOrCreateEmailId() {
		String emailId = Prefs.getString("com.jdoe.stockapp.pref_emailId", "");
		if (emailId.isEmpty()) {
			emailId = UUID.randomUUID().toString();
			Prefs.putString("com.jdoe.stockapp.pref_emailId", emailId);
		}
		return emailId;
	}

	/**
	 * This stays empty until a backend id is stored, and registerUser fetches the user while it is
	 * empty.
	 */
	public static String getBackendUserId() {
		return Prefs.getString("com.jdoe.stock_backend_pref_user_id_key", "");
	}

	public static boolean isLoggedIn() {
		return Prefs.getBoolean("com.jdoe.stockapp.is_user_logged_in_pref_key", false);
	}

	public static void setEmailId(String emailId) {
		Prefs.putString("com.jdoe.stockapp.pref_emailId", emailId);
	}

	public static void setDeviceToken(String token) {
		Prefs.putString("com.jdoe.stock_device_token_pref_key", token);
	}

	public static void setLoggedIn(boolean isLoggedIn) {
		Prefs.putBoolean("com.jdoe.stockapp.is_user_logged_in_pref_key", isLoggedIn);
	}

	public static void setBackendUserId(String backendUserId) {
		Prefs.putString("com.jdoe.stock_backend_pref_user_id_key", backendUserId);
	}
}
