/*
 * Implements each abstract alert method with a fixed answer. evaluate and isTriggered return
 * false, and the message, type, category, note and both limits are null. setNote discards its
 * argument. With no constructor of its own, the inherited ticker and watchlist id stay null.
 */
package com.dorrito.stockapp.alerts;

import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.stockapi.Stock;

public class PriceEarningsRatioAlert extends SimpleAlert {

    @Override
    public boolean evaluate(Stock s) {
        return false;
    }

    @Override
    public String getAlertMessage() {
        return null;
    }

    @Override
    public String getAlertType() {
        return null;
    }

    @Override
    public StockMetric getAlertCategory() {
        return null;
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public boolean isTriggered() {
        return false;
    }

    @Override
    public boolean matchesCriteria(Alert alert) {
        return false;
    }

    @Override
    public boolean isPositive() {
        return false;
    }

    @Override
    public void setNote(String note) {

    }

    @Override
    public Double getHighLimit() {
        return null;
    }

    @Override
    public Double getLowLimit() {
        return null;
    }
}
