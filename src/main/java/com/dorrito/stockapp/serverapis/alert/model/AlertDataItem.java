/*
 * Request body for the alert calls, serialised by a default Gson. Boxed and object fields stay
 * null until their setter runs, and default Gson leaves null fields out of the JSON, so a caller
 * sends only the sections it filled. For example, an item with only a ticker and a price section
 * set serialises to just the "ticker" and "price" keys.
 */
package com.dorrito.stockapp.serverapis.alert.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The body of the backend's alert calls: the ticker and its user and watchlist, and one section
 * for each of the four alert types.
 */
public class AlertDataItem {
    @SerializedName("ticker")
    private String ticker;
    @SerializedName("userWatchlistId")
    private UserWatchlistId userWatchlistId;
    /**
     * Boxed so that an item which never set it omits the key; once set through the primitive
     * setter it is true or false.
     */
    @SerializedName("newAlert")
    private Boolean newAlert;
    @SerializedName("exchange")
    private String exchange;
    /**
     * The JSON names here differ from the field names, so the annotations fix the wire format and
     * a field can be renamed without changing the body.
     */
    @SerializedName("price")
    private SimplePriceAlertItem simplePriceAlertItem;
    @SerializedName("dailyPercent")
    private SimpleDailyPercentAlertItem simpleDailyPercentAlertItem;
    @SerializedName("netPercent")
    private NetPercentChangeAlertItem netPercentChangeAlertItem;
    @SerializedName("volumePercent")
    private SimpleVolumePercentAlertItem simpleVolumePercentAlertItem;

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public UserWatchlistId getUserWatchlistId() {
        return userWatchlistId;
    }

    public void setUserWatchlistId(UserWatchlistId userWatchlistId) {
        this.userWatchlistId = userWatchlistId;
    }

    public void setNewAlert(boolean newAlert) {
        this.newAlert = newAlert;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setSimplePriceAlertItem(SimplePriceAlertItem item) {
        this.simplePriceAlertItem = item;
    }

    public void setSimpleDailyPercentAlertItem(SimpleDailyPercentAlertItem item) {
        this.simpleDailyPercentAlertItem = item;
    }

    public void setNetPercentChangeAlertItem(NetPercentChangeAlertItem item) {
        this.netPercentChangeAlertItem = item;
    }

    public void setSimpleVolumePercentAlertItem(SimpleVolumePercentAlertItem item) {
        this.simpleVolumePercentAlertItem = item;
    }

    /**
     * A fresh default Gson on each call, so nulls are skipped and no custom adapters apply.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
