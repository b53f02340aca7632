/*
 * Wraps a Play Billing client for one Activity. It connects on construction, loads purchases,
 * acknowledges and consumes them, fetches and caches SKU details, and starts purchase flows. Work
 * that needs the service goes through executeWhenConnected, which runs it at once when connected
 * or opens a connection and runs it only if setup succeeds. Purchases reach onPurchasesUpdated
 * either from the library after a flow or from queryPurchases2. PURCHASED ones are acknowledged,
 * collected, handed to the PurchaseListener, and consumed once processPurchase accepts them.
 * Cancelled or failed flows are reported through onPurchaseFailed.
 */
package com.dorrito.stockapp.billing;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.ui.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
public class BillingManager2 implements PurchasesUpdatedListener {

    /**
     * Callbacks to the owning screen. processPurchase returns whether the app granted the
     * purchase, and only then is the purchase consumed.
     */
    public interface PurchaseListener {
        void onPurchasesUpdated(List<Purchase> result);

        void onBillingClientSetupFinished();

        boolean processPurchase(Purchase purchase);

        void onPurchaseFailed();
    }

    private final PurchaseListener listener;
    private final Activity activity;
    private BillingClient billingClient;
    /**
     * PURCHASED purchases gathered by acknowledgePurchase. The list is cleared only before a
     * queried result is processed.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Set true by a successful setup and false on disconnect; executeWhenConnected reads it to
     * decide whether to reconnect.
     */
    private boolean connected;
    /**
     * Response code of the latest finished setup. It stays -1 until the first setup completes.
     */
    private int responseCode = -1;

    /**
     * SKU details keyed by SKU id. Each querySkuDetails response fills it, and initiatePurchase
     * reads it.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public BillingManager2(Activity activity, PurchaseListener purchaseListener) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        this.listener = purchaseListener;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // This object receives every purchase update the client reports.
        builder.setListener(this);
        // Pending purchases are enabled. They still reach onPurchasesUpdated, but acknowledgement,
        // collection and consumption act only on PURCHASED ones.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        Log.d("BillingManager", "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startSetup(new Runnable() {
            @Override
            public void run() {
                // Runs only after a setup that returned OK. The listener learns the client is
                // ready before any purchase query starts.
                listener.onBillingClientSetupFinished();
                Log.d("BillingManager", "Setup successful. Querying inventory.");
                // Purchases are queried at setup only when AppUtils reports a new query day.
                if (AppUtils.isNewQueryDay())
                    queryPurchases2();
            }
        });
    }

    private void cacheSkuDetails(List<SkuDetails> skuDetailsList) {
        // A null list leaves the cache unchanged. A SKU seen again replaces its earlier entry.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);

            }
        }


    }

    /**
     * When not connected, the task is tied to a fresh startConnection and is dropped if that setup
     * does not return OK; it is neither queued nor retried.
     */
    private void executeWhenConnected(Runnable executeWhenConnected) {
        if (connected) {
            executeWhenConnected.run();
        } else {
            startSetup(executeWhenConnected);
        }
    }

    private void handlePurchaseQueryResult(Purchase.PurchasesResult result) {
        // Returns early on a bad in-app result code. Subscription purchases merged into the same
        // result are then not processed either.
        if (billingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.w("BillingManager", "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }
        Log.d("BillingManager", "Query inventory was successful.");

        // purchases list are always only fresh
        purchases.clear();

        // Passes the queried result through the same path as live purchase updates.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        if (result.getResponseCode() == BillingResponseCode.OK) {
            // Each purchase goes through acknowledgePurchase, which appends the PURCHASED ones to
            // the field. The listener then receives that field, not list. On the library's own
            // callback the field is not cleared first, so it can still hold purchases added by
            // earlier calls.
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
            }
            listener.onPurchasesUpdated(purchases);
            // Consumption happens after the listener has seen the list, and only for purchases
            // that processPurchase accepts.
            consumeEligiblePurchases(purchases);
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            // Cancellation shows a toast and reports failure; any other non-OK code only reports
            // failure.
            AppUtils.showShortToast(R.string.payment_error_msg, Gravity.CENTER);
            listener.onPurchaseFailed();
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
            listener.onPurchaseFailed();
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */

    public boolean areSubscriptionsSupported2() {
        int subResult = billingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (subResult != BillingResponseCode.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + subResult);
        }
        return subResult == BillingResponseCode.OK;
    }

    /**
     * Consumes asynchronously by purchase token. The outcome is only logged, so no caller learns
     * whether consumption failed.
     */
    void consumePurchase(final Purchase purchase) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = params.build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Log.d("BillingManager", "Consumed product was success for " + purchase.getSku());
                } else {
                    Log.d("BillingManager", "Consumed product was failure for " + purchase.getSku()
                            + " with errorCode  = " + billingResult.getResponseCode() + " and  errorMsg = " + billingResult.getDebugMessage());
                }
            }
        });
    }

    public int getResponseCode() {
        return responseCode;
    }

    void consumeEligiblePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                boolean success = listener.processPurchase(purchase);
                if (success) {
                    consumePurchase(purchase);
                }
            }
        }
    }

    /**
     * Acknowledges a purchased item that is not yet acknowledged and keeps it in the purchases list.
     */

    void acknowledgePurchase(Purchase purchase) {
        // Pending and other non-PURCHASED states are neither acknowledged nor kept.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            boolean acknowledged = purchase.isAcknowledged();
            if (!acknowledged) {
                final AcknowledgePurchaseParams.Builder acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                // Acknowledgement is asynchronous, and the toast appears whatever response code
                // comes back.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams1, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d("BillingManager", "Acknowledge status is " + billingResult.getResponseCode());
                        AppUtils.showLongToast(R.string.premium_purchased_msg, Gravity.CENTER);
                    }
                });
            }
            // Added whether or not it was already acknowledged, so every PURCHASED purchase
            // reaches the listener.
            purchases.add(purchase);
        }

    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it requires
     * an Activity reference.
     */

    public void launchPurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus,
                                   final String accountId) {
        // The flow's outcome arrives later through onPurchasesUpdated, not from this call.
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                Log.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams.Builder flowParams =
                        BillingFlowParams.newBuilder();
                flowParams.setSkuDetails(skuDetails);
                BillingFlowParams flow = flowParams.build();
                billingClient.launchBillingFlow(activity, flow);
            }
        });
    }

    public void initiatePurchase(String type, String productId) {
        // Looks up cached details under the given type string. Nothing happens if querySkuDetails
        // has not cached an entry for that key.
        if (skuDetailsMap.containsKey(type)) {
            SkuDetails skuDetails = skuDetailsMap.get(type);
            launchPurchaseFlow(skuDetails, null, productId);
        }
    }

    public void queryPurchases2() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Synchronous call on the current thread; the elapsed time is logged after each
                // query.
                Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
                Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(SkuType.SUBS);
                    Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - startTime) + "ms");
                    Log.i("BillingManager", "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode());

                    if (subscriptionResult.getResponseCode() == BillingResponseCode.OK && subscriptionResult.getPurchasesList() != null) {
                        // Subscription purchases are appended to the in-app result's list, so a
                        // single result carries both kinds into handlePurchaseQueryResult.
                        result.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (result.getResponseCode() == BillingResponseCode.OK) {
                    Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: " + result.getResponseCode());
                }
                handlePurchaseQueryResult(result);
            }
        });
    }

    /**
     * Query Google Play Billing for SKU details for a list of SKUs.
     */
    public void querySkuDetails(final @SkuType String skuType, final List<String> skuList, final SkuDetailsResponseListener skuDetailsListener) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params =
                        SkuDetailsParams.newBuilder();
                params.setSkusList(skuList);
                params.setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                        Log.d("dev_inapp", "skudetails response is coming");
                        // The caller's listener runs before caching, so during that callback the
                        // details are not yet in skuDetailsMap.
                        skuDetailsListener.onSkuDetailsResponse(responseCode, skuDetailsList);
                        cacheSkuDetails(skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Each call opens a connection with a new state listener. executeOnSuccess may be null, in
     * which case setup only updates the flags.
     */
    public void startSetup(final Runnable executeOnSuccess) {

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d("BillingManager", "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingResponseCode.OK) {
                    // The flag is set before the task runs, so any work it starts through
                    // executeWhenConnected uses the live connection instead of reconnecting.
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored for every outcome, including failures, and only after executeOnSuccess
                // has returned.
                BillingManager2.this.responseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next executeWhenConnected call will reconnect instead of running its task
                // directly.
                connected = false;
            }
        });
    }
}
