/*
 * Raises an alert when a stock's daily percent change moves up past a high threshold or down past
 * a low threshold given as a positive size. evaluate stores the signed change from a DataAPIStock
 * and which side fired, and getMessage and isPositiveAlert report from that state. withOffset
 * builds a new alert with the threshold of the side that last fired moved, and carries over the
 * note, which setNote here does store.
 */
package com.dorrito.stockapp.alerts.simple;

import android.content.Context;

import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StringResIds;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimpleAlert;
import com.dorrito.stockapp.stockapi.DataAPIStock;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.utils.NumberUtils;

import java.util.Objects;

import v8.AlertType;

/***
 * Daily percent change alert
 */
public class SimpleDailyPercentChangeAlert extends SimpleAlert {
    /**
     * Signed daily change in percent from the last evaluate; negative means the price fell.
     */
    private double currentPercent;
    private boolean isAlertTriggered = false;
    private String tickerFullName;
    Double lowPercent;
    Double highPercent;
    boolean isPositiveAlert;
    String note;

    public static final String alertType = "simple_daily_percent_change_alert";

    public SimpleDailyPercentChangeAlert(String id, String name, Double low, Double high) {
        super(id, name);
        lowPercent = low;
        highPercent = high;
        // The note starts empty until setNote is called.
        note = null;
    }

    @Override
    public boolean evaluate(Stock stock) {
        if (stock instanceof DataAPIStock) {
            // Cleared for each DataAPIStock evaluation; any other Stock type returns the previous
            // result.
            isAlertTriggered = false;
            DataAPIStock s = (DataAPIStock)stock;
            try {
                currentPercent = s.getDailyPercentChange();
                tickerFullName = s.getTickerFullName();
                // Rises are compared to high and falls to low by their size. With high 2, a change
                // of 3.5 fires as positive; with low 2, a change of -3.2 gives 3.2 > 2 and fires
                // as negative. A change of 0 or a null threshold never fires.
                if (highPercent != null && currentPercent > 0 && currentPercent > highPercent) {
                    isPositiveAlert = true;
                    isAlertTriggered = true;
                } else if (lowPercent != null && currentPercent < 0 && currentPercent * -1 > lowPercent) {
                    isPositiveAlert = false;
                    isAlertTriggered = true;
                }
            } catch (Exception ex) {
                isAlertTriggered = false;
            }
        }
        return isAlertTriggered;
    }

    @Override
    public String getMessage() {
        String message = null;
        Context context = StockAppApplication.getAppContext();
        if (!isAlertTriggered) {
            message = context.getResources().getString(StringResIds.alert_not_triggered);
        } else {
            // The signed change is formatted as is, so a drop shows as a negative number beside
            // the positive low threshold.
            if (isPositiveAlert) {
                message = context.getResources().getString(StringResIds.daily_percent_up_alert_message, NumberUtils.format(highPercent), NumberUtils.format(currentPercent));
            } else {
                message = context.getResources().getString(StringResIds.daily_percent_down_alert_message, NumberUtils.format(lowPercent), NumberUtils.format(currentPercent));
            }
        }
        return message;
    }

    @Override
    public String getAlertType() {
        return alertType;
    }

    @Override
    public AlertType getType() {
        return AlertType.DailyPercentage;
    }

    @Override
    public String getNote(){ return note; }

    @Override
    public void setNote(String n) { note = n; }

    @Override
    public Double getHighThreshold() {
        return getHighPercent();
    }

    @Override
    public Double getLowThreshold() {
        return getLowPercent();
    }

    @Override
    public String getTickerFullName(){
        return tickerFullName;
    }

    @Override
    public boolean isAlertTriggered(){
        return isAlertTriggered;
    }

    @Override
    public boolean isSameAlert(Alert alert) {
        // Equality is by type and both thresholds, with null equal to null; the note is ignored.
        return alert instanceof SimpleDailyPercentChangeAlert &&
                Objects.equals(((SimpleDailyPercentChangeAlert) alert).getLowThreshold(), getLowThreshold()) &&
                Objects.equals(((SimpleDailyPercentChangeAlert) alert).getHighThreshold(), getHighThreshold());
    }

    @Override
    public boolean isPositiveAlert() {
        return isPositiveAlert;
    }

    @Override
    public Alert withOffset(DataAPIStock stock, Double offset) {
        Double lowPercent = this.lowPercent;
        Double highPercent = this.highPercent;
        // A null offset sets the moved threshold to null, which turns that side off. Example: high
        // 2 with offset 1.5 becomes 3.5.
        if(!isPositiveAlert)
            lowPercent = (offset==null) ? null : offset + this.lowPercent;
        else
            highPercent = (offset==null) ? null : offset + this.highPercent;
        SimpleDailyPercentChangeAlert a = new SimpleDailyPercentChangeAlert(getId(), getName(), lowPercent, highPercent);
        // Copies the note onto the new alert so it survives the rebuild.
        a.setNote(getNote());
        return a;
    }

    @Override
    public String toString(){
        // Shows only the thresholds, not the trigger state or the note.
        return "SimpleDailyPercentChangeAlert{lowPercent=" + lowPercent +
                ", highPercent=" + highPercent + "}";
    }

    public Double getHighPercent() {
        return highPercent;
    }

    public Double getLowPercent() {
        return lowPercent;
    }
}
