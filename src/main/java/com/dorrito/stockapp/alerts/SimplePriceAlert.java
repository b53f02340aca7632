/*
 * Triggers when the last trade price reaches a high limit or drops below a low limit. evaluate
 * stores the price, the direction and the trigger flag. getAlertMessage builds its text from that
 * stored state, so it gives the false-alarm text until evaluate has fired. The limits are the low
 * and high prices given to the constructor.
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

public class SimplePriceAlert extends SimpleAlert {
    Double lowPrice;
    Double highPrice;

    private boolean isAlertTriggered = false;
    /**
     * Last trade price seen by evaluate, shown in the message next to the crossed limit.
     */
    private double currentPrice;
    boolean isPositiveAlert;
    String note;

    public static final String alertType="simple_price_alert";
    public SimplePriceAlert(String ticker, String watchlistId, Double lowPrice, Double highPrice) {
        super(ticker, watchlistId);
        this.lowPrice = lowPrice;
        this.highPrice = highPrice;
    }

    @Override
    public boolean evaluate(Stock s) {
        // Other stock types are not evaluated, and the previous result is returned.
        if (s instanceof YahooAPIStock) {
            isAlertTriggered=false;
            YahooAPIStock stock = (YahooAPIStock) s;
            try {
                double price = stock.getLastTradePrice();
                currentPrice = price;
                // The high test is inclusive and runs first, so with a high of 100.0 a price of
                // exactly 100.0 fires as positive. The low test is strict: a low of 90.0 fires
                // only below 90.0.
                if (getHighLimit() != null && price >= getHighLimit()) {
                    isPositiveAlert =true;
                    isAlertTriggered =true;
                } else if (getLowLimit() != null & price < getLowLimit()) {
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
                // The crossed limit comes first and the current price second in the formatted
                // text.
                msg.append(context.getResources().getString(R.string.price_high_alert_msg,
                                                        AppUtils.formatPrice(getHighLimit()),
                                                        AppUtils.formatPrice(currentPrice)));
            } else {
                msg.append(context.getResources().getString(R.string.price_low_alert_msg,
                                                        AppUtils.formatPrice(getLowLimit()),
                                                        AppUtils.formatPrice(currentPrice)));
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
        return StockMetric.Price;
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
        // Compares the two limits null-safely and ignores ticker and watchlist, which equals
        // covers.
        return (other instanceof SimplePriceAlert)
                && Objects.equals(((SimplePriceAlert) other).getLowLimit(), getLowLimit())
                && Objects.equals(((SimplePriceAlert) other).getHighLimit(), getHighLimit());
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
        return highPrice;
    }

    @Override
    public Double getLowLimit() {
        return lowPrice;
    }

    @Override
    public String toString() {
        return "SimplePriceAlert{" +
                "lowPrice=" + lowPrice +
                ", highPrice=" + highPrice +
                '}';
    }
}
