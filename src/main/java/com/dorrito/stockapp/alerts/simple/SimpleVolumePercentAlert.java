/*
 * Flags unusually heavy trading, that is, a day's volume above the ten-day or three-month average
 * volume by a configured percentage. checkTrigger refreshes the shared state that getMessage,
 * isPositive and copyWithOffset read later: the overall and per-average trigger flags, the up/down
 * direction taken from the price change, and the full name. The two percentages are also what
 * getLowPrice and getHighPrice return, so isSameAs and callers that use the base-class bounds
 * treat them like price bounds.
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

public class SimpleVolumePercentAlert extends SimpleAlert {

    public static final String alertType = "simple_volume_percent_alert";

    public Double getTenDayVolPercent() {
        return tenDayVolPercent;
    }

    public Double getThreeMonthVolPercent() {
        return threeMonthVolPercent;
    }

    /**
     * A null percentage disables the check against that average, and 0 fires on any volume above
     * the average.
     */
    Double tenDayVolPercent;
    Double threeMonthVolPercent;
    private boolean isAlertTriggered = false;
    /**
     * The per-average flags let getMessage pick the wording and let copyWithOffset pick which
     * threshold to raise.
     */
    private boolean is10dayAlertTriggered = false;
    private boolean is3MonthAlertTriggered = false;
    /**
     * For this alert the direction follows the sign of the price change, not which threshold
     * fired.
     */
    boolean isPositiveAlert;
    String note;
    private String tickerFullName;

    public SimpleVolumePercentAlert(String id, String tickerSymbol, Double tenDayVolPercent,
                                    Double threeMonthVolPercent) {
        super(id, tickerSymbol);
        this.tenDayVolPercent = tenDayVolPercent;
        this.threeMonthVolPercent = threeMonthVolPercent;
    }

    @Override
    public boolean checkTrigger(com.dorrito.stockapp.stockapi.Stock stock) {
        if(!(stock instanceof DataAPIStock)) {
            return isAlertTriggered;
        }
        // All three flags reset together so that no stale per-average flag survives into a check
        // that does not fire.
        isAlertTriggered = false;
        is10dayAlertTriggered = false;
        is3MonthAlertTriggered = false;
        DataAPIStock apiStock = (DataAPIStock) stock;
        try {
            double currentPriceChange = apiStock.getPriceChange();
            tickerFullName = apiStock.getFullName();
            // A zero price change counts as positive.
            if(currentPriceChange >= 0) {
                this.isPositiveAlert = true;
            } else {
                this.isPositiveAlert = false;
            }
            double tribbleMinAvgVolume = apiStock.getThreeMonthAvgVolume();
            double tenDayAvgVolume = apiStock.getTenDayAvgVolume();
            double dailyTradedVolume = apiStock.getVolume();
            // The check fires when volume is strictly above average × (1 + percent/100). With a
            // ten-day average of 1,000,000 and 50 percent, volume of 1,500,000 does not fire and
            // 1,500,001 does. Zero or negative volume never fires.
            if ((tenDayVolPercent != null) &&
                    dailyTradedVolume > 0 && (dailyTradedVolume - tenDayAvgVolume * (1 +
                    tenDayVolPercent / 100)) > 0) {
                isAlertTriggered = true;
                is10dayAlertTriggered = true;
            }
            // This check is independent of the ten-day one, so both flags can be set after one
            // call.
            if ((threeMonthVolPercent != null ) &&
                    (dailyTradedVolume > 0 && (dailyTradedVolume - tribbleMinAvgVolume * (1 +
                    threeMonthVolPercent / 100)) > 0 )) {
                isAlertTriggered = true;
                is3MonthAlertTriggered = true;
            }
        } catch (Exception ex) {
            // Any exception while reading the stock reports not triggered.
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
            // A combined message is used when both averages were exceeded. A 0 percent threshold
            // gets wording without a percentage figure.
            if(is10dayAlertTriggered && is3MonthAlertTriggered) {
                return c.getResources().getString(StringResIds.volume_above_both_averages);
            } else if (is3MonthAlertTriggered) {
                if (threeMonthVolPercent == 0) {
                    return c.getResources().getString(StringResIds.volume_above_three_month_average);
                }
                return c.getResources().getString(StringResIds.volume_above_three_month_average_percent, NumberUtils.formatNumber(threeMonthVolPercent));
            } else if (is10dayAlertTriggered) {
                if (tenDayVolPercent == 0) {
                    return c.getResources().getString(StringResIds.volume_above_ten_day_average);
                }
                return c.getResources().getString(StringResIds.volume_above_ten_day_average_percent, NumberUtils.formatNumber(tenDayVolPercent));
            }
        }
        return "";
    }

    @Override
    public String getAlertTypeName() {
        return alertType;
    }

    @Override
    public AlertType getCategory() {
        return AlertType.Volume;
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
        if(other instanceof SimpleVolumePercentAlert) {
            final SimpleVolumePercentAlert otherSimpleAlert = ((SimpleVolumePercentAlert)other);
            // The ten-day and three-month percentages are compared through the
            // getLowPrice/getHighPrice mapping below.
            return (Objects.equals(otherSimpleAlert.getLowPrice(),
                    getLowPrice()) &&
                    Objects.equals(otherSimpleAlert.getHighPrice(),
                            getHighPrice()));
        }
        return false;
    }

    @Override
    public boolean isPositive() {
        return isPositiveAlert;
    }

    @Override
    public Alert copyWithOffset(DataAPIStock s, Double offset) {
        Double tenDayVolPercentUpdated = tenDayVolPercent;
        Double threeMonthVolPercentUpdated = threeMonthVolPercent;
        // Only thresholds that fired in the last check are raised, by adding the offset in
        // percentage points, so 50 with offset 10 becomes 60. A null offset sets the threshold to
        // null. The stock argument is not read. Because firing requires a non-null threshold, the
        // addition always has a value.
        if (is10dayAlertTriggered) {
            tenDayVolPercentUpdated = offset == null ? null : offset + tenDayVolPercent;
        }
        if (is3MonthAlertTriggered) {
            threeMonthVolPercentUpdated = offset == null ? null : offset + threeMonthVolPercent;
        }
        SimpleVolumePercentAlert copyAlert = new SimpleVolumePercentAlert(getId(),
                getTickerSymbol(), tenDayVolPercentUpdated, threeMonthVolPercentUpdated);
        // The copy keeps the id, ticker and note, and it starts with every flag cleared.
        copyAlert.setNote(getNote());
        return copyAlert;
    }

    @Override
    public void setNote(String userNote) {
        note = userNote;
    }

    // The upper bound of this alert is the three-month volume percent
    @Override
    public Double getHighPrice() {
        return getThreeMonthVolPercent();
    }

    // The lower bound of this alert is the ten-day volume percent
    @Override
    public Double getLowPrice() {
        return getTenDayVolPercent();
    }

    @Override
    public String toString() {
        return "SimpleVolumePercentAlert{" +
                "tenDayVolPercent=" + tenDayVolPercent +
                ", threeMonthVolPercent=" + threeMonthVolPercent +
                '}';
    }
}
