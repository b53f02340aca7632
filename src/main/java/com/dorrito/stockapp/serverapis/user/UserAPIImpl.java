package com.dorrito.stockapp.serverapis.user;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.serverapis.APICallbackResult;
import com.dorrito.stockapp.serverapis.APIExecutorServiceCommunicator;
import com.dorrito.stockapp.serverapis.APIRequest;
import com.dorrito.stockapp.serverapis.user.model.UserDataItem;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.UserPrefs;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazy singleton that sends user requests through the shared executor; results arrive in
 * callbacks.
 */
public class UserAPIImpl implements UserAPI {
    private static UserAPIImpl instance;
    private UserAPIImpl() {
        // Private constructor to make singleton
    }
    public static UserAPIImpl getInstance() {
        if(instance == null) {
            instance = new UserAPIImpl();
        }
        return instance;
    }

    /**
     * Returns true once the body was read, even if it parsed to null. A first or changed backend
     * user id must be stored before syncUserPreferences runs, because the sync reads it from
     * UserPrefs. A read or parse failure shows a toast and returns false; a null response also returns
     * false.
     */
    private boolean saveUserIdFromResponse(ResponseBody response) {
        if(response != null) {
            Gson gson = new Gson();
            UserDataItem userDataItem = null;
            try {
                userDataItem = gson.fromJson(response.string(),
                        UserDataItem.class);
                if(userDataItem != null) {
                    if(UserPrefs.getBackendUserId().isEmpty() ||
                            !UserPrefs.getBackendUserId().equals(userDataItem.getUserId())) {
                        UserPrefs.setBackendUserId(userDataItem.getUserId());
                        syncUserPreferences();
                    }
                }
                return true;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                // the reply arrives on OkHttp's thread; a toast needs the main thread
                AppExecutors.getInstance().post(() -> Toast.makeText(StockAppApplication.getContext(), "UserId exception came", Toast.LENGTH_SHORT).show());
            }
        }
        return false;
    }

    private void executeRequest(APIRequest request) {
        APIExecutorServiceCommunicator.getInstance().sendRequest(request, null);
    }

    private void executeRequestWithCallback(APIRequest request, APICallbackResult apiCallbackResult) {
        APIExecutorServiceCommunicator.getInstance().sendRequest(request, apiCallbackResult);
    }

    /**
     * Sends nothing unless both a backend user id and a device token are stored. Defaults are
     * alerts enabled and a snooze of "120" seconds. A non-numeric stored snooze makes parseInt
     * throw here.
     */
    public void syncUserPreferences() {
        if(!UserPrefs.getBackendUserId().isEmpty() &&
                !UserPrefs.getDeviceToken().isEmpty()) {
            // Update token if userId is present
            UserDataItem userDataItem = new UserDataItem();
            userDataItem.setUserId(UserPrefs.getBackendUserId());
            userDataItem.setDeviceToken(UserPrefs.getDeviceToken());
            boolean isAlertEnabled = StockAppApplication.getDefaultPrefs().getBoolean(AppUtils.getAppString(R.string.pref_alert_checkbox_key), true);
            userDataItem.setSnoozeTimeInSeconds(Integer.parseInt(Prefs.getString(AppUtils.getAppString(R.string.pref_alert_snooze_time_key), "120")));
            userDataItem.setAlertEnabled(isAlertEnabled);
            executeRequestWithCallback(new APIRequest("/user/pref", "POST", userDataItem.toJson()),
                    new APICallbackResult() {
                        @Override
                        public void onResult(boolean isSuccess, ResponseBody response, boolean shouldRetry) {
                            if (isSuccess) {
                                // The changed-token flag is cleared only after a successful send,
                                // so a failed send leaves it set.
                                Prefs.putBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, false);
                                Log.d("stockdev_fcm", "token is sent successfully and pref is set false");
                            }
                        }
                    });
        }
    }

    /**
     * The email goes in the userId field; no callback is attached.
     */
    public void deleteUser(String emailId) {
        UserDataItem userDataItemReq = new UserDataItem();
        userDataItemReq.setUserId(emailId);
        executeRequest(new APIRequest("/user/delete", "POST", userDataItemReq.toJson()));
    }

    /**
     * The save runs whatever isSuccess is, and its boolean result is dropped. A null response
     * leaves the stored id unchanged.
     */
    public void fetchUser(String emailId) {
        Map<String, String> params = new HashMap<>();
        params.put("emailId", emailId);
        executeRequestWithCallback(new APIRequest("/user/get", "GET", params),
                new APICallbackResult() {
                    @Override
                    public void onResult(boolean isSuccess, ResponseBody response, boolean shouldRetry) {
                        // Stores the user id from the response
                        saveUserIdFromResponse(response);
                    }
                });
    }

    /**
     * Update user preferences; fetches the user first if no backend user id is stored
     * @param userDataItemReq : preferences to send, userId is filled in when missing
     */
    public void updateUserPreferences(UserDataItem userDataItemReq) {
        // With no backend id, userDataItemReq itself is not sent. Once the fetch stores an id,
        // syncUserPreferences posts the stored preferences instead.
        if(UserPrefs.getBackendUserId().isEmpty()) {
            fetchUser(UserPrefs.getEmailId());
        } else {
            // If userId is empty, add it in the call
            if(userDataItemReq.getUserId() == null || userDataItemReq.getUserId().isEmpty()) {
                userDataItemReq.setUserId(UserPrefs.getBackendUserId());
            }
            executeRequest(new APIRequest("/user/pref", "POST", userDataItemReq.toJson()));
        }
    }
}
