/*
 * A Gson model for the price section of an alert request, carrying the high and low price limits
 * under the keys high and low; setters only.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.annotations.SerializedName;

public class SimplePriceAlertItem {
    @SerializedName("high")
    private Double highPrice;
    @SerializedName("low")
    private Double lowPrice;

    public void setHighPrice(Double highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(Double lowPrice) {
        this.lowPrice = lowPrice;
    }
}
