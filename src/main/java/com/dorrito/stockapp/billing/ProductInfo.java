package com.dorrito.stockapp.billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A product the store offers, with the item type it was queried as ("subs" or "inapp").
 */
public class ProductInfo {
    private final SkuDetails skuDetails;
    private final String itemType;

    public ProductInfo(SkuDetails skuDetails, String itemType) {
        this.skuDetails = skuDetails;
        this.itemType = itemType;
    }

    public String getSku() {
        return skuDetails.getSku();
    }

    public String getPrice() {
        return skuDetails.getPrice();
    }

    public String getTrialPeriod() {
        return skuDetails.getFreeTrialPeriod();
    }
}
