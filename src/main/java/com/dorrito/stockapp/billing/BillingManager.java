package com.dorrito.stockapp.billing;

import com.android.billingclient.api.Purchase;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.adapter.SubscriptionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's entitlements. They come only from the purchases that the billing client reports
 * through the purchase listener handed out here, so with none reported every answer is unpaid.
 * The owned SKUs are kept in prefs until the next report.
 */
public class BillingManager {
    private static final String MONTHLY_SKU = "premium_monthly299";
    private static final String YEARLY_SKU = "premium_yearly1999";
    private static final String PREMIUM_SKU = "premium";
    private static final String PREMIUM1_SKU = "premium_unlimited_alerts";
    private static final String RINGTONE_SKU = "premium_custom_ringtone";
    private static final String INSTRUMENT_SKU = "premium_instruments";
    private static final List<String> PASS_SKUS =
            Arrays.asList("monthly_pass199", "monthly_pass199_2", "yearly_pass199", "yearly_pass199_2");
    private static final String KEY_OWNED_SKUS = "com.dorrito.stockapp.pref.owned_skus";
    private static final String KEY_PASS_EXPIRY = "com.dorrito.stockapp.pref.one_time_pass_expiry";
    private static final String KEY_COUNTED_PASSES = "com.dorrito.stockapp.pref.counted_pass_tokens";
    private static final String KEY_LAST_PASS = "com.sampledev.stockapp.pref.last_purchased_one_time_pass";
    private static final String KEY_WAS_SUBSCRIBED = "com.jdoe.stockapp.pref.was_user_subscribed_recently";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static BillingManager instance;
    private BillingListener listener;

    public enum SubscriptionPeriod {
        Monthly, Yearly
    }

    public interface BillingListener {
        void onPurchasesChanged();

        void onTrialDaysLeft(int leftDays);

        void onPremiumStatus(boolean active);

        void onPurchaseFailed();
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    private Set<String> owned() {
        return Prefs.getStringSet(KEY_OWNED_SKUS, new HashSet<String>());
    }

    private boolean owns(String sku) {
        return owned().contains(sku);
    }

    private long passExpiry() {
        return Long.parseLong(Prefs.getString(KEY_PASS_EXPIRY, "0"));
    }

    private boolean isPassActive() {
        return passExpiry() > System.currentTimeMillis();
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public BillingManager2.PurchaseListener getPurchaseListener() {
        return new BillingManager2.PurchaseListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> result) {
                Set<String> skus = new HashSet<>();
                for (Purchase purchase : result) {
                    skus.add(purchase.getSku());
                }
                Prefs.putStringSet(KEY_OWNED_SKUS, skus);
                if (hasMonthlyOrPremium1()) {
                    Prefs.putBoolean(KEY_WAS_SUBSCRIBED, true);
                } else if (Prefs.getBoolean(KEY_WAS_SUBSCRIBED, false) && listener != null) {
                    // subscribed before and no longer: the page tells of the lapse
                    listener.onPremiumStatus(true);
                }
                if (listener != null) {
                    listener.onPurchasesChanged();
                    // in the pass's last week the page counts 7 - days left, so its end gives 7
                    int passDaysLeft = (int) Math.ceil((passExpiry() - System.currentTimeMillis()) / (double) DAY_MILLIS);
                    if (passExpiry() > 0 && passDaysLeft <= 7) {
                        listener.onTrialDaysLeft(7 - passDaysLeft);
                    }
                }
            }

            /** A new connection has no product details yet: the page queries them as after a failed purchase. */
            @Override
            public void onBillingClientSetupFinished() {
                onPurchaseFailed();
            }

            @Override
            public void onPurchaseFailed() {
                if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }

            /** One-time passes are consumed: each one (token) extends premium once by its month or year. */
            @Override
            public boolean processPurchase(Purchase purchase) {
                String sku = purchase.getSku();
                if (!PASS_SKUS.contains(sku)) {
                    return false;
                }
                Set<String> counted = new HashSet<>(Prefs.getStringSet(KEY_COUNTED_PASSES, new HashSet<String>()));
                if (!counted.add(purchase.getPurchaseToken())) {
                    return true;
                }
                Prefs.putStringSet(KEY_COUNTED_PASSES, counted);
                long start = Math.max(System.currentTimeMillis(), passExpiry());
                int days = sku.startsWith("yearly") ? 365 : 30;
                Prefs.putString(KEY_PASS_EXPIRY, String.valueOf(start + days * DAY_MILLIS));
                Prefs.putString(KEY_LAST_PASS, sku);
                if (listener != null) {
                    listener.onPurchasesChanged();
                }
                return true;
            }
        };
    }

    public boolean isMonthlySubscriptionActive() {
        return owns(MONTHLY_SKU);
    }

    public boolean isYearlySubscriptionActive() {
        return owns(YEARLY_SKU);
    }

    public boolean isMonthlySubscribed() {
        return isMonthlySubscriptionActive() || isYearlySubscriptionActive() || isPassActive();
    }

    public boolean isPremiumPurchased() {
        return owns(PREMIUM_SKU);
    }

    public boolean isPremium() {
        return isMonthlySubscribed() || isPremiumPurchased();
    }

    public boolean hasMonthlyOrPremium() {
        return isPremium();
    }

    public boolean hasMonthlyOrPremium1() {
        return isPremium() || owns(PREMIUM1_SKU);
    }

    public boolean hasMonthlyOrRingtone() {
        return isPremium() || owns(RINGTONE_SKU);
    }

    public boolean hasMonthlyOrInstrument() {
        return isPremium() || owns(INSTRUMENT_SKU);
    }

    public boolean checkNoPremium() {
        return !isPremiumPurchased();
    }

    public boolean hasAllPurchases() {
        return owned().containsAll(Arrays.asList(PREMIUM1_SKU, RINGTONE_SKU, INSTRUMENT_SKU));
    }

    public boolean isYearlySku(String sku) {
        return YEARLY_SKU.equals(sku);
    }

    public String getMonthlySku() {
        return MONTHLY_SKU;
    }

    public String getYearlySku() {
        return YEARLY_SKU;
    }

    public String getCurrentSku() {
        return isYearlySubscriptionActive() ? YEARLY_SKU : MONTHLY_SKU;
    }

    public ArrayList<String> getSubscriptionSkus() {
        return new ArrayList<>(Arrays.asList(MONTHLY_SKU, YEARLY_SKU));
    }

    public ArrayList<String> getInAppSkus() {
        ArrayList<String> skus = new ArrayList<>(Arrays.asList(PREMIUM_SKU, PREMIUM1_SKU, RINGTONE_SKU, INSTRUMENT_SKU));
        skus.addAll(PASS_SKUS);
        return skus;
    }

    /** Strikes through the subscription page's groups (alerts, ringtone, instruments) already bought. */
    public SubscriptionAdapter.GroupStrikethroughChecker getPremiumStatus() {
        final List<String> groups = Arrays.asList(PREMIUM1_SKU, RINGTONE_SKU, INSTRUMENT_SKU);
        return new SubscriptionAdapter.GroupStrikethroughChecker() {
            @Override
            public boolean isGroupStrikethrough(int position) {
                return owns(groups.get(position));
            }
        };
    }
}
