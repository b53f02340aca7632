/*
 * Watches a stock's two-hundred-day simple moving average against an optional low and high bound
 * and reports a crossing as a localized message. checkTrigger has to run first, because it stores
 * the latest average, full name, triggered flag and direction that getMessage, isTriggered,
 * isPositive and copyWithOffset read later. setNote discards its argument, so getNote returns null
 * and copies carry no note.
 */
package com.dorrito.stockapp.alerts.simple;

import android.content.Context;

import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StringResIds;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimpleAlert;
import com.dorrito.stockapp.stockapi.DataAPIStock;
import com.dorrito.stockapp.utils.NumberUtils;

import java.util.Objects;

import v8.AlertType;

public class TwoHundredDaysAlert extends SimpleAlert {

    /**
     * Type key returned by getAlertTypeName.
     */
    public static final String alertType = "two_hundred_days_sma_alert";
    Double lowPrice;
    Double highPrice;
    boolean isPositiveAlert;
    private boolean isAlertTriggered = false;
    String note;
    private String tickerFullName;
    /**
     * Holds the last moving average read, so that getMessage can show it.
     */
    private double currentPrice;

    public TwoHundredDaysAlert(String id, String tickerSymbol, Double lowPrice, Double highPrice) {
        super(id, tickerSymbol);
        this.lowPrice = lowPrice;
        this.highPrice = highPrice;
    }

    @Override
    public boolean checkTrigger(com.dorrito.stockapp.stockapi.Stock stock) {
        if(!(stock instanceof DataAPIStock)) {
            return isAlertTriggered;
        }
        // Resetting first means an average back inside the band clears an earlier trigger.
        isAlertTriggered = false;
        DataAPIStock apiStock = (DataAPIStock) stock;
        try {
            currentPrice = apiStock.getTwoHundredDaySma();
            tickerFullName = apiStock.getFullName();
            // The high bound is inclusive and checked first, and the low bound is strict. With low
            // 100 and high 120, an average of 120 fires positive, 99.5 fires negative and 100
            // fires nothing.
            if(highPrice != null && (currentPrice >= highPrice)) {
                isPositiveAlert = true;
                isAlertTriggered = true;
            }  else if(lowPrice != null & (currentPrice < lowPrice)) {
                isPositiveAlert = false;
                isAlertTriggered = true;
            }
        } catch (Exception ex) {
            // Any exception while reading the average counts as not triggered.
            isAlertTriggered = false;
        }
        return isAlertTriggered;
    }

    @Override
    public String getMessage() {
        Context c = StockAppApplication.getAppContext();
        if (!isAlertTriggered) {
            return c.getResources().getString(StringResIds.alert_not_triggered);
        } else {
            // The templates receive the configured bound and the last average read.
            if(isPositiveAlert) {
                return c.getResources().getString(StringResIds.sma_200_above_high_alert, NumberUtils.formatNumber(highPrice), NumberUtils
                        .formatNumber(currentPrice));
            } else {
                return c.getResources().getString(StringResIds.sma_200_below_low_alert, NumberUtils.formatNumber(lowPrice), NumberUtils
                        .formatNumber(currentPrice));
            }
        }
    }

    @Override
    public String getAlertTypeName() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.Two_Hundred_dSMA;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getTickerName() {
        return tickerFullName;
    }

    @Override
    public boolean isTriggered() {
        return isAlertTriggered;
    }

    @Override
    public boolean isSameAs(Alert other) {
        if(other instanceof TwoHundredDaysAlert) {
            final TwoHundredDaysAlert otherSimpleTwoHundredDaysAlert = ((TwoHundredDaysAlert)other);
            // Two alerts match on their bounds alone, so id and ticker play no part.
            return (Objects.equals(otherSimpleTwoHundredDaysAlert.getLowPrice(), getLowPrice()) &&
                    Objects.equals(otherSimpleTwoHundredDaysAlert.getHighPrice(), getHighPrice()));
        }
        return false;
    }

    @Override
    public boolean isPositive() {
        return isPositiveAlert;
    }

    @Override
    public Alert copyWithOffset(DataAPIStock s, Double offset) {
        Double lowPriceUpdated = lowPrice;
        Double highPriceUpdated = highPrice;
        // Only the bound for the last recorded direction is moved, which is the low one until a
        // high trigger has been seen. It is placed the offset below or above the stock's current
        // moving average. A missing average or offset sets that bound to null.
        if (!isPositiveAlert) {
            lowPriceUpdated = ((s.getTwoHundredDaySma() == null || offset == null) ?
                    null :
                    NumberUtils.applyOffset(s.getTwoHundredDaySma(), Float.valueOf((float) (offset * -1))));
        }
        if (isPositiveAlert) {
            highPriceUpdated = ((s.getTwoHundredDaySma() == null || offset == null) ?
                    null :
                    NumberUtils.applyOffset(s.getTwoHundredDaySma(), new Float(offset)));
        }
        // The copy keeps the id and ticker, and its trigger state starts fresh.
        TwoHundredDaysAlert copyAlert = new TwoHundredDaysAlert(getId(),
                getTickerSymbol(), lowPriceUpdated, highPriceUpdated);
        copyAlert.setNote(getNote());
        return copyAlert;
    }

    // Notes are not stored for this alert type
    @Override
    public void setNote(String userNote) {
    }

    @Override
    public Double getHighPrice() {
        return highPrice;
    }

    @Override
    public Double getLowPrice() {
        return lowPrice;
    }
}
