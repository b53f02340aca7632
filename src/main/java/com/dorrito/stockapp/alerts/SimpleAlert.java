package com.dorrito.stockapp.alerts;

/**
 * Base class for alerts which compare a value against a high and a low limit,
 * e.g. a price alert.
 * Alerts with more criteria, like the Net Percentage Change Alert, extend MathAlert.
 */
abstract public class SimpleAlert extends Alert {
    public SimpleAlert() {
        super();
    }

    public SimpleAlert(String ticker, String watchlistId) {
        super(ticker, watchlistId);
    }
    public abstract Double getHighLimit();
    public abstract Double getLowLimit();

    /**
     * Any combination of limits is accepted, including none, so there is never a validation error.
     */
    @Override
    public String getValidationError() {
        return null;
    }
}
