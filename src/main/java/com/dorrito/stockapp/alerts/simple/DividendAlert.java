/*
 * Raises an alert when a stock's next dividend date falls within a chosen number of days.
 * checkTriggered reads the dividend time and full name from a DataAPIStock, then stores whether
 * the date is in range and how many days remain. isTriggered and getDescription only report that
 * stored state, so checkTriggered must run before either can give a triggered result.
 * createAdjusted builds the follow-up alert with a one-day window. The day count also serves as
 * the high threshold that isSameAlert compares.
 */
package com.dorrito.stockapp.alerts.simple;

import android.content.res.Resources;

import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StringResIds;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimpleAlert;
import com.dorrito.stockapp.stockapi.DataAPIStock;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.utils.NumberUtils;

import java.util.Objects;

import types.AlertType;

public class DividendAlert extends SimpleAlert {

    public static final String alertType = "dividend_alert";

    private String tickerFullName;
    /**
     * Day window; when null the alert never triggers and createAdjusted keeps it null.
     */
    private Double dividendDays;
    private long dividendTimeUTCInSecs;
    /**
     * Whole days left at the last trigger; only written when the alert triggers.
     */
    private int daysRemaining;
    private boolean isAlertTriggered = false;

    public DividendAlert(String id, String ticker, Double dividendDays) {
        super(id, ticker);
        this.dividendDays = dividendDays;
    }

    public Double getDividendDays() {
        return dividendDays;
    }

    @Override
    public boolean checkTriggered(Stock stock) {
        if (stock instanceof DataAPIStock) {
            // Cleared first so a failed read or an out-of-range date does not keep an earlier
            // trigger; other Stock types skip this block and return the previous result unchanged.
            this.isAlertTriggered = false;
            DataAPIStock dataAPIStock = (DataAPIStock) stock;
            try {
                dividendTimeUTCInSecs = dataAPIStock.getDividendTimeUTCInSecs();
                this.tickerFullName = dataAPIStock.getTickerFullName();
                long utcNowInSecs = System.currentTimeMillis() / 1000;
                long remainingSecs = dividendTimeUTCInSecs - utcNowInSecs;
                // Integer division truncates toward zero: a date 2.5 days ahead (216000 s) gives
                // 2, and a date less than a day in the past gives 0, which still passes the >= 0
                // test.
                long remainingDays = remainingSecs / (24 * 60 * 60);
                // Example: with dividendDays 3, a date 2 days out triggers with daysRemaining 2,
                // and a date 4 days out does not.
                if (dividendDays != null && remainingDays >= 0 && remainingDays <= dividendDays) {
                    isAlertTriggered = true;
                    daysRemaining = (int) remainingDays;
                }
            } catch (Exception ignored) {
                isAlertTriggered = false;
            }
        }
        return isAlertTriggered;
    }

    @Override
    public String getDescription() {
        Resources resources = StockAppApplication.getAppContext().getResources();
        // Formatted before the trigger check, from whatever time the last checkTriggered stored,
        // or 0 if none has run.
        String date = NumberUtils.formatDate(dividendTimeUTCInSecs);
        if (this.isAlertTriggered) {
            // The day count and the formatted date fill the resource string; an untriggered alert
            // yields null.
            return resources.getString(StringResIds.dividend_alert_description, daysRemaining, date);
        }
        return null;
    }

    @Override
    public String getTypeKey() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.Dividend;
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public String getTickerName() {
        return this.tickerFullName;
    }

    @Override
    public boolean isTriggered() {
        return isAlertTriggered;
    }

    @Override
    public boolean isSameAlert(Alert that) {
        if (that instanceof DividendAlert) {
            DividendAlert thatAlert = (DividendAlert) that;
            // Only the day window is compared; id and ticker play no part in this match.
            return Objects.equals(thatAlert.getHighThreshold(), this.getHighThreshold());
        }
        return false;
    }

    @Override
    public Alert createAdjusted(DataAPIStock stock, Double percentThreshold) {
        // Next window is one day; once already at one day (or without a threshold) the alert is not renewed
        Double adjustedThreshold = this.dividendDays;
        if (adjustedThreshold != null) {
            // The unboxed Double is compared numerically with 1: a window of 5.0 becomes 1.0, a
            // window of 1.0 becomes null, and a null percentThreshold also gives null.
            adjustedThreshold = (percentThreshold != null && adjustedThreshold != 1 ? 1.0 : null);
        }
        return new DividendAlert(getId(), getTicker(), adjustedThreshold);
    }

    @Override
    public void setNote(String note) {
        // The note is not stored.
    }

    @Override
    public boolean isPositive() {
        return true;
    }

    @Override
    public Double getHighThreshold() {
        // The day window stands in as the high threshold; the low threshold is always null.
        return getDividendDays();
    }

    @Override
    public Double getLowThreshold() {
        return null ;
    }
}
