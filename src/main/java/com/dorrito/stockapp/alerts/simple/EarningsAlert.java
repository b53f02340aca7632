/*
 * Raises an alert when a stock's next earnings date is within a chosen number of days.
 * checkTriggered pulls the earnings time and full name from a DataAPIStock, then records whether
 * the date is in range and how many days remain. isTriggered and getDescription read that record
 * afterwards, so they depend on a prior check. createAdjusted turns a triggered alert into one
 * with a one-day window. The day count is exposed as the high threshold that isSameAlert compares.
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

public class EarningsAlert extends SimpleAlert {

    public static final String alertType = "earning_alert";

    private String tickerFullName;
    Double earningDays;
    /**
     * Boxed, so it stays null until the first checkTriggered on a DataAPIStock.
     */
    Long earningTimeUTCInSecs;
    private int daysRemaining;
    private boolean isAlertTriggered = false;

    public EarningsAlert(String id, String ticker, Double earningDays) {
        super(id, ticker);
        this.earningDays = earningDays;
    }

    public Double getEarningDays() {
        return earningDays;
    }

    @Override
    public boolean checkTriggered(Stock stock) {
        if (stock instanceof DataAPIStock) {
            // Cleared up front so a failed read or an out-of-range date does not leave an older
            // trigger standing; non-DataAPIStock input returns the last result untouched.
            this.isAlertTriggered = false;
            DataAPIStock dataAPIStock = (DataAPIStock) stock;
            try {
                earningTimeUTCInSecs = dataAPIStock.getEarningTimeUTCInSecs();
                this.tickerFullName = dataAPIStock.getTickerFullName();
                Long utcNowInSecs = System.currentTimeMillis() / 1000;
                // A null earnings time throws on unboxing here, and the catch then reports the
                // alert as not triggered.
                long remainingSecs = earningTimeUTCInSecs - utcNowInSecs;
                // Truncating division: a date 1.9 days ahead (164160 s) counts as 1, and a date
                // less than a day in the past counts as 0 and still passes the range test.
                long remainingDays = remainingSecs / (24 * 60 * 60);
                // Example: with earningDays 2, a date 1 day out triggers and a date 3 days out
                // does not.
                if (earningDays != null && remainingDays >= 0 && remainingDays <= earningDays) {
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
        String date = NumberUtils.formatDate(earningTimeUTCInSecs);
        if (this.isAlertTriggered) {
            // The day count and the formatted date fill the resource string; otherwise the result
            // is null.
            return resources.getString(StringResIds.earnings_alert_description, daysRemaining, date);
        }
        return null;
    }

    @Override
    public String getTypeKey() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.Earnings;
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
        if (that instanceof EarningsAlert) {
            EarningsAlert thatAlert = (EarningsAlert) that;
            // Matching looks at the day window alone, not at id or ticker.
            return Objects.equals(thatAlert.getHighThreshold(), this.getHighThreshold());
        }
        return false;
    }

    @Override
    public Alert createAdjusted(DataAPIStock stock, Double percentThreshold) {
        // Next window is one day; once already at one day (or without a threshold) the alert is not renewed
        Double adjustedThreshold = this.earningDays;
        if (adjustedThreshold != null) {
            // Example: earningDays 7 with a percent given becomes 1.0; earningDays 1 becomes null,
            // as does any window when percentThreshold is null.
            adjustedThreshold = (percentThreshold != null && adjustedThreshold != 1 ? 1.0 : null);
        }
        return new EarningsAlert(getId(), getTicker(), adjustedThreshold);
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
        return getEarningDays();
    }

    @Override
    public Double getLowThreshold() {
        return null;
    }
}
