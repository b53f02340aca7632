/*
 * Raises an alert when a stock's price sits more than a set percentage above or below its
 * two-hundred-day simple moving average. checkTriggered reads the price and the SMA from a
 * DataAPIStock and turns their gap into a signed percentage. It then records which side was
 * crossed and that percentage. getDescription, isPositive and createAdjusted read that record, so
 * they depend on a prior check. Both thresholds are positive magnitudes, and createAdjusted raises
 * the triggered side's threshold by a fixed number of percentage points.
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

public class PriceVs200DaySMAAlert extends SimpleAlert {

    public static final String alertType = "price_vs_two_hundred_days_sma_alert";

    private String tickerFullName;
    /**
     * Magnitudes in percent: the low one applies below the SMA, the high one above it, and null
     * disables that side.
     */
    Double lowPercent;
    Double highPercent;
    String note;
    /**
     * Not reset per check, so it keeps the side of the most recent trigger.
     */
    boolean isPositiveAlert;
    private double currentPrice;
    private double priceVs200DaySMAPrice;
    /**
     * Signed percentage saved at the last trigger; it is negative on the low side.
     */
    private double valuePercentageVs200Day;
    private boolean isAlertTriggered = false;

    public PriceVs200DaySMAAlert(String id, String ticker, Double lowPercent, Double highPercent) {
        super(id, ticker);
        this.lowPercent = lowPercent;
        this.highPercent = highPercent;
    }

    @Override
    public boolean checkTriggered(Stock stock) {
        if (stock instanceof DataAPIStock) {
            // Other Stock types leave every stored value as it was.
            this.isAlertTriggered = false;
            DataAPIStock dataAPIStock = (DataAPIStock) stock;
            try {
                // A null price or SMA throws on unboxing, and the catch reports no trigger.
                currentPrice = dataAPIStock.getCurrentPrice();
                priceVs200DaySMAPrice = dataAPIStock.getTwoHundredDaySMA();
                this.tickerFullName = dataAPIStock.getTickerFullName();
                double twoHundredDaySMA = dataAPIStock.getTwoHundredDaySMA();
                double priceMinusAverage = currentPrice - twoHundredDaySMA;
                // Example: a price of 110 against an SMA of 100 gives +10, and a price of 90 gives
                // -10. A zero SMA makes this double division yield infinity or NaN instead of
                // throwing, and NaN matches neither branch.
                double valuePercentageVs200DaySMA = priceMinusAverage / twoHundredDaySMA * 100.0;
                // A gap of exactly 0 triggers neither side; +10 with highPercent 5 is a positive
                // trigger because 10 exceeds 5.
                if (valuePercentageVs200DaySMA > 0 && highPercent != null &&
                        Math.abs(valuePercentageVs200DaySMA) > highPercent) {
                    isPositiveAlert = true;
                    isAlertTriggered = true;
                    valuePercentageVs200Day = valuePercentageVs200DaySMA;
                } else if (valuePercentageVs200DaySMA < 0 && lowPercent != null &&
                        Math.abs(valuePercentageVs200DaySMA) > lowPercent) {
                    // Reached for a below-average price whose magnitude exceeds lowPercent: -10
                    // against lowPercent 8 triggers here.
                    isPositiveAlert = false;
                    isAlertTriggered = true;
                    valuePercentageVs200Day = valuePercentageVs200DaySMA;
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
            // Shown whenever the last check did not trigger, including when no check has run.
            return resources.getString(StringResIds.alert_not_triggered_description);
        } else if (isPositiveAlert) {
            // Both placeholders are magnitudes: the threshold and the absolute gap, so a -10 gap
            // reads as 10.
            return resources.getString(StringResIds.price_above_two_hundred_days_sma_alert,
                    NumberUtils.formatValue(highPercent),
                    NumberUtils.formatValue(Math.abs(valuePercentageVs200Day)));
        } else {
            return resources.getString(StringResIds.price_below_two_hundred_days_sma_alert,
                    NumberUtils.formatValue(lowPercent),
                    NumberUtils.formatValue(Math.abs(valuePercentageVs200Day)));
        }
    }

    @Override
    public String getTypeKey() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.PriceVs200DaySMA;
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
            if (that instanceof PriceVs200DaySMAAlert) {
                PriceVs200DaySMAAlert thatAlert = (PriceVs200DaySMAAlert) that;
                // Equal only when both percent thresholds match, null matching null.
                return Objects.equals(thatAlert.getLowThreshold(), this.getLowThreshold())
                        && Objects.equals(thatAlert.getHighThreshold(), this.getHighThreshold());
        }
        return false;
    }

    @Override
    public Alert createAdjusted(DataAPIStock stock, Double percentThreshold) {
        // Widens the triggered side's threshold by the given percent
        Double lowThreshold = this.lowPercent;
        Double highThreshold = this.highPercent;
        // Adds percentage points rather than a relative change: lowPercent 8 with percentThreshold
        // 3 becomes 11, and a null percentThreshold clears that side.
        lowThreshold = (isPositiveAlert ? lowThreshold : (
                percentThreshold == null ? null : (this.lowPercent + percentThreshold)
        ));
        // A high-side trigger needs highPercent to be non-null, so here 5 plus 3 gives 8; the low
        // threshold is kept.
        highThreshold = (isPositiveAlert ? (
                percentThreshold == null ? null : (this.highPercent + percentThreshold)
        ) : highThreshold);
        PriceVs200DaySMAAlert newAlert = new PriceVs200DaySMAAlert(getId(), getTicker(), lowThreshold, highThreshold);
        newAlert.setNote(this.getNote());
        return newAlert;
    }

    @Override
    public void setNote(String note) {
        // The note is not stored.
    }

    @Override
    public boolean isPositive() {
        // The side of the last trigger, as set by checkTriggered.
        return isPositiveAlert;
    }

    @Override
    public Double getHighThreshold() {
        return this.highPercent;
    }

    @Override
    public Double getLowThreshold() {
        return this.lowPercent;
    }
}
