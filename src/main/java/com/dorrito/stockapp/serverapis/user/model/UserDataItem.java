/*
 * Request body for the user calls, serialised by a default Gson. The boxed Integer and Boolean
 * stay null until set, and default Gson omits null fields, so the JSON holds only the values a
 * caller filled in.
 */
package com.dorrito.stockapp.serverapis.user.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The user's record on the backend: its id and the preferences the server needs to push alerts.
 */
public class UserDataItem {
    @SerializedName("userId")
    private String userId;
    @SerializedName("deviceToken")
    private String deviceToken;
    /**
     * Whole seconds, for example setSnoozeTimeInSeconds(600) gives "snoozeTimeInSeconds":600.
     */
    @SerializedName("snoozeTimeInSeconds")
    private Integer snoozeTimeInSeconds;
    @SerializedName("alertEnabled")
    private Boolean alertEnabled;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSnoozeTimeInSeconds(int snoozeTimeInSeconds) {
        this.snoozeTimeInSeconds = snoozeTimeInSeconds;
    }

    public void setAlertEnabled(boolean alertEnabled) {
        this.alertEnabled = alertEnabled;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
