// Stand-in for Google Play Billing (a billing service, not rebuilt here; see BillingClient.java).
package com.android.billingclient.api;

/**
 * build() accepts a missing token here; Play Billing's build() throws.
 */
public class AcknowledgePurchaseParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
