/*
 * Triggers when the stock's daily change percentage rises above a high limit or falls by more than
 * a low limit. evaluate reads the change from the stock and stores it with the direction and
 * trigger flag. getAlertMessage reports from that stored state, so it must run after evaluate. The
 * percent fields are exposed both as limits and as percents.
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

public class SimpleDailyPercentChangeAlert extends SimpleAlert {
    Double lowPercent;
    Double highPercent;

    private boolean isAlertTriggered = false;
    /**
     * Change percentage copied from the stock at the last evaluate call and shown in the message.
     */
    private double currentPercent;
    boolean isPositiveAlert;
    String note;

    public static final String alertType="simple_daily_percent_change_alert";
    public SimpleDailyPercentChangeAlert(String ticker, String watchlistId, Double lowPercent, Double highPercent) {
        super(ticker, watchlistId);
        this.lowPercent = lowPercent;
        this.highPercent = highPercent;
        this.note = null;
    }

    @Override
    public boolean evaluate(Stock s) {
        // Any other stock type is not evaluated; the previous result is returned as it stands.
        if (s instanceof YahooAPIStock) {
            isAlertTriggered=false;
            YahooAPIStock stock = (YahooAPIStock) s;
            try {
                // The change is used as the stock gives it, with no base price involved.
                double percent = stock.getChangePercent();
                currentPercent = percent;
                // The high test needs a positive change strictly above the limit. The low limit is
                // a positive size of drop: a change of -3.2 against a low of 3.0 gives 3.2 > 3.0
                // and fires as negative, while exactly -3.0 does not.
                if (getHighLimit() != null && currentPercent > 0.0 && currentPercent > getHighLimit()) {
                    isPositiveAlert =true;
                    isAlertTriggered =true;
                } else if (getLowLimit() != null && currentPercent < 0.0 && currentPercent*-1.0 > getLowLimit()) {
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
                // The message shows the crossed limit first and the current change second.
                msg.append(context.getResources().getString(R.string.daily_percent_high_alert_msg,
                        AppUtils.formatPrice(getHighLimit()),
                        AppUtils.formatPrice(currentPercent)));
            } else {
                msg.append(context.getResources().getString(R.string.daily_percent_low_alert_msg,
                        AppUtils.formatPrice(getLowLimit()),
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
        return StockMetric.DailyPercentage;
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
        // Compares only the two limits, null-safely, so alerts on different tickers can still
        // match here.
        return (other instanceof SimpleDailyPercentChangeAlert)
                && Objects.equals(((SimpleDailyPercentChangeAlert) other).getLowLimit(), getLowLimit())
                && Objects.equals(((SimpleDailyPercentChangeAlert) other).getHighLimit(), getHighLimit());
    }

    @Override
    public boolean isPositive() {
        return isPositiveAlert;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public Double getHighLimit() {
        return getHighPercent();
    }

    @Override
    public Double getLowLimit() {
        return getLowPercent();
    }
    public Double getHighPercent() {
        return highPercent;
    }

    public Double getLowPercent() {
        return lowPercent;
    }

    @Override
    public String toString() {
        return "SimpleDailyPercentChangeAlert{" +
                "lowPercent=" + lowPercent +
                ", highPercent=" + highPercent +
                '}';
    }
}
