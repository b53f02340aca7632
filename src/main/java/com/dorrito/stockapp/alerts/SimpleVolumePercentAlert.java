/*
 * Triggers when today's volume beats its 10-day or 3-month average by more than a set percentage.
 * The two checks are independent and may fire together. evaluate records one flag per check plus
 * an overall flag, and sets the direction from the sign of the day's price change. getAlertMessage
 * picks its text from those flags, so it must follow evaluate. The 10-day percent serves as the
 * low limit and the 3-month percent as the high limit.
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

public class SimpleVolumePercentAlert extends SimpleAlert {
    Double tenDayVolPercent;
    Double threeMonthVolPercent;

    private boolean isAlertTriggered = false;
    /**
     * Per-check flags, reset at each evaluation, that let the message tell which average was
     * beaten.
     */
    private boolean is10dayAlertTriggered = false;
    private boolean is3MonthAlertTriggered = false;
    boolean isPositiveAlert;
    String note;

    public static final String alertType="simple_volume_percent_alert";
    public SimpleVolumePercentAlert(String ticker, String watchlistId, Double tenDayVolumePercent, Double threeMonthVolumePercent) {
        super(ticker, watchlistId);
        this.tenDayVolPercent = tenDayVolumePercent;
        this.threeMonthVolPercent = threeMonthVolumePercent;
    }

    @Override
    public boolean evaluate(Stock s) {
        // Other stock types are not evaluated, and the earlier flags remain.
        if (s instanceof YahooAPIStock) {
            isAlertTriggered=false;
            is10dayAlertTriggered = false;
            is3MonthAlertTriggered = false;
            YahooAPIStock stock = (YahooAPIStock) s;
            try {
                double changePercent = stock.getChangePercent();
                // Direction comes from the day's price change, not from volume, and is set whether
                // or not the alert fires. A change of exactly 0.0 counts as positive.
                if (changePercent >= 0.0 ) {
                    isPositiveAlert = true;
                } else {
                    isPositiveAlert = false;
                }
                double threeMonthVol = stock.getThreeMonthVolumeAvg();
                double tenDayVol = stock.getTenDayVolumeAvg();
                double todaysVol = stock.getVolume();
                // Example: a 10-day average of 1,000,000 and a percent of 50.0 need today's volume
                // above 1,500,000. A percent of 0.0 fires on any volume above the average. A
                // volume of zero or less never fires.
                if (tenDayVolPercent != null && todaysVol > 0.0 && (todaysVol - tenDayVol* (1 + tenDayVolPercent/100.0)) > 0.0) {
                    isAlertTriggered =true;
                    is10dayAlertTriggered = true;
                }
                // The 3-month check runs independently, so both alerts can trigger together
                if (threeMonthVolPercent != null && todaysVol > 0.0 && (todaysVol - threeMonthVol * (1 + threeMonthVolPercent/100.0)) > 0.0) {
                    isAlertTriggered =true;
                    is3MonthAlertTriggered = true;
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
            //Handle case when both trigger at same time
            if (is10dayAlertTriggered && is3MonthAlertTriggered) {
                // The combined text takes priority; otherwise the 3-month check is reported before
                // the 10-day one.
                msg.append(context.getResources().getString(R.string.volume_percent_both_alert_msg));
            } else if (is3MonthAlertTriggered) {
                // Reaching this branch means the 3-month check fired, so its percent is non-null.
                // A percent of zero gets its own wording without a number.
                if (getThreeMonthVolPercent() == 0.0) {
                    msg.append(context.getResources().getString(R.string.volume_percent_3_month_alert_zero_msg));
                } else {
                    msg.append(context.getResources().getString(R.string.volume_percent_3_month_alert_msg,
                            AppUtils.formatPrice(getThreeMonthVolPercent())));
                }
            } else if (is10dayAlertTriggered) {
                if (getTenDayVolPercent() == 0.0) {
                    msg.append(context.getResources().getString(R.string.volume_percent_10_day_alert_zero_msg));
                } else {
                    msg.append(context.getResources().getString(R.string.volume_percent_10_day_alert_msg,
                            AppUtils.formatPrice(getTenDayVolPercent())));
                }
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
        return StockMetric.Volume;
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
        // The limits map to the 10-day and 3-month percents, so this compares both volume percents
        // null-safely.
        return (other instanceof SimpleVolumePercentAlert)
                && Objects.equals(((SimpleVolumePercentAlert) other).getLowLimit(), getLowLimit())
                && Objects.equals(((SimpleVolumePercentAlert) other).getHighLimit(), getHighLimit());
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
        return getThreeMonthVolPercent();
    }

    @Override
    public Double getLowLimit() {
        return getTenDayVolPercent();
    }

    public Double getTenDayVolPercent() {
        return tenDayVolPercent;
    }

    public Double getThreeMonthVolPercent() {
        return threeMonthVolPercent;
    }

    @Override
    public String toString() {
        return "SimpleVolumePercentAlert{" +
                "tenDayVolPercent=" + tenDayVolPercent +
                ", threeMonthVolPercent=" + threeMonthVolPercent +
                '}';
    }
}
