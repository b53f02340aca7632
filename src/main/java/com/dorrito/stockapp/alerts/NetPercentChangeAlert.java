/*
 * Triggers when the last trade price has moved more than a set percentage above or below a stored
 * base price. evaluate computes the move and records whether the alert fired and in which
 * direction. getAlertMessage reads that stored state, so before evaluate fires it can only give
 * the false-alarm text. Criteria comparison and validation work on the base price and the two
 * percentage thresholds.
 */
package com.dorrito.stockapp.alerts;

import android.content.Context;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.ui.AppUtils;

import java.util.Objects;

public class NetPercentChangeAlert extends MathAlert {
    Double lowPercent;
    Double highPercent;
    Double basePrice;

    private boolean isAlertTriggered = false;
    boolean isPositiveAlert;
    /**
     * Signed move from the base price, in percent, as of the last evaluate call.
     */
    private double currentPercent;
    private String note;

    public static final String alertType="net_percent_change_alert";

    public NetPercentChangeAlert(String ticker, String watchlistId, Double basePrice, Double lowPercent, Double highPercent) {
        super(ticker, watchlistId);
        this.lowPercent = lowPercent;
        this.highPercent = highPercent;
        this.basePrice = basePrice;
    }

    @Override
    public boolean evaluate(Stock s) {
        // Any other stock type skips evaluation and returns the previous call's result unchanged.
        if (s instanceof YahooAPIStock) {
            isAlertTriggered=false;
            YahooAPIStock stock = (YahooAPIStock) s;
            try {
                double price = stock.getLastTradePrice();
                currentPercent = 0.0;
                if (basePrice != null && basePrice != 0.0) {
                    // Example: a base of 50.0 and a price of 55.0 give 5.0 * 2.0 = 10.0 percent,
                    // and a price of 45.0 gives -10.0. A null or zero base leaves the move at 0.0,
                    // which fails both strict sign tests below, so nothing triggers.
                    currentPercent = (price - basePrice) * (100.0/basePrice);
                }
                // Both tests are strict, so with a high of 10.0 a move of exactly 10.0 does not
                // fire. The low threshold is a positive size of drop: a move of -10.0 against a
                // low of 5.0 fires as a negative alert.
                if (getHighPercent() != null && currentPercent > 0.0 && currentPercent > getHighPercent()) {
                    isPositiveAlert =true;
                    isAlertTriggered =true;
                } else if (getLowPercent() != null && currentPercent < 0.0 && currentPercent*-1.0 > getLowPercent()) {
                    isPositiveAlert =false;
                    isAlertTriggered =true;
                }
            } catch (Exception e) {
                // A value that can't be read counts as not triggered
                isAlertTriggered =false;
            }
        }
        return isAlertTriggered;
    }

    @Override
    public String getAlertMessage() {
        StringBuilder msg = new StringBuilder();
        Context context = StockAppApplication.getContext();
        if (!isAlertTriggered) {
            msg.append(context.getResources().getString(R.string.alert_false_alarm_msg));
        } else {
            if (isPositiveAlert) {
                // Percentages go through the price formatter, with the threshold first and the
                // current move second.
                msg.append(context.getResources().getString(R.string.net_percent_high_alert_msg,
                                                        AppUtils.formatPrice(getHighPercent()),
                                                        AppUtils.formatPrice(currentPercent)));
            } else {
                msg.append(context.getResources().getString(R.string.net_percent_low_alert_msg,
                                                        AppUtils.formatPrice(getLowPercent()),
                                                        AppUtils.formatPrice(currentPercent)));
            }
        }
        return msg.toString();
    }

    @Override
    public String getAlertType() {
        return alertType;
    }

    @Override
    public StockMetric getAlertCategory() {
        return StockMetric.NetPercentage;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public boolean isTriggered() {
        return isAlertTriggered;
    }

    @Override
    public boolean matchesCriteria(Alert other) {
        // Unlike equals, this compares the criteria: base price, low and high percentages. It uses
        // Objects.equals, so two nulls count as the same.
        return (other instanceof NetPercentChangeAlert)
                && Objects.equals(((NetPercentChangeAlert) other).getPrimaryValue(), getPrimaryValue())
                && Objects.equals(((NetPercentChangeAlert) other).getLowThreshold(), getLowThreshold())
                && Objects.equals(((NetPercentChangeAlert) other).getHighThreshold(), getHighThreshold());
    }

    @Override
    public boolean isPositive() {
        return isPositiveAlert;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    public Double getBasePrice() {
        return basePrice;
    }

    public Double getHighPercent() {
        return highPercent;
    }

    public Double getLowPercent() {
        return lowPercent;
    }

    @Override
    public Double getPrimaryValue() {
        return getBasePrice();
    }

    /**
     * No extra limit or unit label applies to this alert, so both getters return null.
     */
    @Override
    public Double getExtraLimit() {
        return null;
    }

    @Override
    public String getUnitLabel() {
        return null;
    }

    @Override
    public Double getHighThreshold() {
        return getHighPercent();
    }

    @Override
    public Double getLowThreshold() {
        return getLowPercent();
    }

    @Override
    public String getValidationError() {
        String error = null;
        boolean missingBasePrice = getPrimaryValue() == null;
        // A base price is only required once a threshold is set. With no thresholds at all, or
        // with a base price present, there is no error.
        if (missingBasePrice && (getHighThreshold() != null || getLowThreshold() != null)) {
            error = StockAppApplication.getContext().getString(R.string.base_price_not_filled_error);
        }
        return error;
    }

    @Override
    public String toString() {
        return "NetPercentChangeAlert{" +
                "lowPercent=" + lowPercent +
                ", highPercent=" + highPercent +
                ", basePrice=" + basePrice +
                '}';
    }
}
