/*
 * Raises an alert when a stock's forward P/E reaches a high threshold or falls below a low one.
 * checkTriggered reads the ratio from a DataAPIStock, tries the high side before the low side, and
 * saves the ratio read and the side hit. getDescription, isPositive and createAdjusted depend on
 * that saved state, so a check must come first. createAdjusted produces a replacement alert whose
 * triggered threshold is moved by a percentage from the current ratio, while the untouched side
 * keeps its old value.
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

public class ForwardPERatioAlert extends SimpleAlert {

    public static final String alertType = "forward_pr_ratio_alert";

    private String tickerFullName;
    Double lowPrice;
    /**
     * A null threshold turns off that side of the check.
     */
    Double highPrice;
    String note;
    /**
     * Not reset at the start of a check, so it keeps the side of the last trigger when a later
     * check hits nothing.
     */
    boolean isPositiveAlert;
    /**
     * Holds the forward P/E read in the last check, not a price.
     */
    private double currentPrice;
    private boolean isAlertTriggered = false;

    public ForwardPERatioAlert(String id, String ticker, Double lowPrice, Double highPrice) {
        super(id, ticker);
        this.lowPrice = lowPrice;
        this.highPrice = highPrice;
    }

    @Override
    public boolean checkTriggered(Stock stock) {
        // Input that is not a DataAPIStock leaves all state as it was.
        if (stock instanceof DataAPIStock) {
            this.isAlertTriggered = false;
            DataAPIStock dataAPIStock = (DataAPIStock) stock;
            try {
                // Unboxing a null ratio throws, which the catch turns into not triggered.
                currentPrice = dataAPIStock.getForwardPE();
                this.tickerFullName = dataAPIStock.getTickerFullName();
                // The high side is tested first. Example: high 30 and low 10 with a ratio of 32
                // gives a positive trigger, 8 gives a negative one, and 20 gives none.
                if (highPrice != null && currentPrice >= highPrice) {
                    isPositiveAlert = true;
                    isAlertTriggered = true;
                // non-short-circuit: a missing low threshold ends in the catch below
                } else if (lowPrice != null & currentPrice < lowPrice) {
                    isPositiveAlert = false;
                    isAlertTriggered = true;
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
        if (!this.isAlertTriggered) {
            return resources.getString(StringResIds.alert_not_triggered_description);
        } else if (isPositiveAlert) {
            // The first placeholder takes the crossed threshold and the second the ratio read.
            return resources.getString(StringResIds.forward_pe_above_alert, NumberUtils.formatValue(highPrice), NumberUtils.formatValue(currentPrice));
        } else  {
            return resources.getString(StringResIds.forward_pe_below_alert, NumberUtils.formatValue(lowPrice), NumberUtils.formatValue(currentPrice));
        }
    }

    @Override
    public String getTypeKey() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.Forward_PE;
    }

    @Override
    public String getNote() {
        return note;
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
        if (that instanceof ForwardPERatioAlert) {
            ForwardPERatioAlert thatAlert = (ForwardPERatioAlert) that;
            // Equal only when both thresholds match, null matching null.
            return Objects.equals(thatAlert.getLowThreshold(), this.getLowThreshold())
                    && Objects.equals(thatAlert.getHighThreshold(), this.getHighThreshold());
        }
        return false;
    }

    @Override
    public Alert createAdjusted(DataAPIStock stock, Double percentThreshold) {
        // Moves the triggered side's threshold by the given percent from the current value
        Double lowThreshold = this.lowPrice;
        Double highThreshold = this.highPrice;
        // Example: after a below-threshold trigger with percentThreshold 10, the new low is
        // NumberUtils.applyPercentChange of the current forward P/E by -10. A missing ratio or
        // percent leaves the new low null.
        lowThreshold = (isPositiveAlert ? lowThreshold : (
                stock.getForwardPE() == null || percentThreshold == null ? null : NumberUtils.applyPercentChange(stock.getForwardPE(), Float.valueOf((float) (percentThreshold * -1.0)))
        ));
        // After an above-threshold trigger only the high side moves, using the percent narrowed to
        // float; the low threshold carries over.
        highThreshold = (isPositiveAlert ? (
                stock.getForwardPE() == null || percentThreshold == null ? null : NumberUtils.applyPercentChange(stock.getForwardPE(), new Float(percentThreshold))
        ) : highThreshold);
        ForwardPERatioAlert newAlert = new ForwardPERatioAlert(getId(), getTicker(), lowThreshold, highThreshold);
        newAlert.setNote(this.getNote());
        return newAlert;
    }

    @Override
    public void setNote(String note) {
        // The note is not stored.
    }

    @Override
    public boolean isPositive() {
        // The side from the most recent trigger in checkTriggered.
        return isPositiveAlert;
    }

    @Override
    public Double getHighThreshold() {
        return this.highPrice;
    }

    @Override
    public Double getLowThreshold() {
        return this.lowPrice;
    }
}
