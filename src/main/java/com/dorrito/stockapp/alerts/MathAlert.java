/*
 * Adds abstract getters for a primary value, high and low thresholds, an extra limit and a unit
 * label to the alert base.
 */
package com.dorrito.stockapp.alerts;

abstract public class MathAlert extends Alert {
    public MathAlert(String ticker, String watchlistId) {
        super(ticker, watchlistId);
    }
    public abstract Double getHighThreshold();
    public abstract Double getLowThreshold();
    public abstract Double getPrimaryValue();
    public abstract Double getExtraLimit();
    public abstract String getUnitLabel();
}
