/*
 * A Gson model for the daily percent change section of an alert request, holding upper and lower
 * percent bounds under the keys high and low; setters only.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class SimpleDailyPercentAlertItem {
    @SerializedName("high")
    private Double highPercent;
    @SerializedName("low")
    private Double lowPercent;

    public void setHighPercent(Double highPercent) {
        this.highPercent = highPercent;
    }

    public void setLowPercent(Double lowPercent) {
        this.lowPercent = lowPercent;
    }
}
