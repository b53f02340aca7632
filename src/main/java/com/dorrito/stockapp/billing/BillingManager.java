package com.dorrito.stockapp.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's entitlements. They come only from the purchases that the billing client reports, so
 * with none reported every answer is unpaid.
 */
public class BillingManager {
    private static BillingManager instance;
    private final Set<String> purchasedSkus = new HashSet<>();

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public boolean hasMonthlyOrRingtone() {
        return !purchasedSkus.isEmpty();
    }

    public boolean hasMonthlyOrPremium1() {
        return !purchasedSkus.isEmpty();
    }

    public boolean hasMonthlyOrInstrument() {
        return !purchasedSkus.isEmpty();
    }
}
