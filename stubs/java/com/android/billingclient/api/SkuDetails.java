// Stand-in for Google Play Billing (a billing service, not rebuilt here; see BillingClient.java).
package com.android.billingclient.api;

/**
 * Details made from the SKU: a price read from the digits the SKU ends with, as cents
 * (monthly_pass199 costs $1.99), else $0.99; subscriptions have a seven-day trial.
 */
public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        String digits = sku.replaceAll("^.*?(\\d+)(_\\d+)?$", "$1");
        int cents = digits.equals(sku) ? 99 : Integer.parseInt(digits);
        return String.format(java.util.Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    public String getFreeTrialPeriod() {
        return BillingClient.SkuType.SUBS.equals(type) ? "P7D" : "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
