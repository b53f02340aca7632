package com.dorrito.stockapp;

/**
 * The kinds of alert whose order can be arranged, passed to AlertsArrangeActivity as an extra.
 */
public class AlertTypes {
    public static final String EXTRA_ALERT_TYPE = "extra_alert_type";
    public static final String ALERT_TYPE_STOCK = "stock";
    public static final String ALERT_TYPE_REDDIT = "reddit";
}
