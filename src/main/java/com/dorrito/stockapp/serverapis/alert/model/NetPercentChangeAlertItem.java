/*
 * A Gson model for the net percent change section of an alert request, written under the short
 * keys base, high and low. It has only setters, so AlertAPIImpl.updateAlert fills it and
 * serialization is its only reader.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class NetPercentChangeAlertItem {
    @SerializedName("base")
    private Double basePrice;
    @SerializedName("high")
    private Double highPercent;
    @SerializedName("low")
    private Double lowPercent;

    public void setBasePrice(Double basePrice) {
        this.basePrice = basePrice;
    }

    public void setHighPercent(Double highPercent) {
        this.highPercent = highPercent;
    }

    public void setLowPercent(Double lowPercent) {
        this.lowPercent = lowPercent;
    }
}
