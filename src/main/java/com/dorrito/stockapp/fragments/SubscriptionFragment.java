/*
 * Builds a subscription screen with an expandable list of premium features, a month/year price
 * choice, a trial message and a buy button. Prices come from two chained background queries,
 * subscriptions first and then in-app products, which fill skuItems and pick the checked radio
 * button. The radio listener sets selectedSku and selectedPeriod, and these drive the trial text,
 * the button label and the purchase request. onCreate registers the fragment with the
 * BillingManager singleton and creates purchaseHelper, and both are used by onCreateView and the
 * callbacks. Billing callbacks refresh the button, reload prices or open trial and status dialogs.
 */
package com.dorrito.stockapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.adapter.SubscriptionAdapter;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.alertpopup.InputDialog;
import com.dorrito.stockapp.alertpopup.OneTimePurchaseDialog;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.billing.BillingManager2;
import com.dorrito.stockapp.billing.ProductInfo;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.RatingPrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionFragment extends Fragment implements BillingManager.BillingListener {
    /**
     * Keyed by SKU string and filled by querySkus from both the subscription and in-app results,
     * so a repeated SKU keeps the last entry. While empty, showOneTimePurchaseDialog only shows a
     * toast.
     */
    private Map<String, ProductInfo> skuItems = new HashMap<>();

    private SubscriptionAdapter listAdapter;
    private List<String> groupTitles;
    /**
     * Children are keyed by the title string, so two equal titles would share one entry.
     */
    private HashMap<String, List<String>> groupChildren;
    private BillingManager billingManager;
    private BillingManager2 purchaseHelper;

    private RadioGroup priceRadioGroup;
    private RadioButton monthRadio;
    private RadioButton yearRadio;
    private TextView trialMsgView;
    /**
     * Set only when the trial dialog is shown; the toast branch leaves it false, so the toast can
     * appear on each later call.
     */
    private boolean expiryDialogShown;

    ExpandableListView groupListView;
    Button buyNowButton;
    private String selectedSku;
    /**
     * Changes only in the radio listener; until then it stays Monthly even if selectedSku is a
     * yearly SKU.
     */
    private BillingManager.SubscriptionPeriod selectedPeriod = BillingManager.SubscriptionPeriod.Monthly;

    /**
     * Appends the returned details to outList, then walks the whole list, storing each entry in
     * skuItems and choosing the checked radio button. In the chained queries both calls share one
     * outList, so the in-app pass walks the subscription entries again.
     */
    final void querySkus(final ArrayList<ProductInfo> outList, List<String> skuList, final String itemType,
                         final Runnable onQueryFinishedRunnable) {
        purchaseHelper.querySkuDetails(itemType, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                          List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() != 0) {
                    // Any nonzero code counts as failure; outList, skuItems and the radio
                    // selection stay unchanged, but the completion runnable below still runs.
                    Log.w("SubscriptionFragment", "Unsuccessful query for type: subs. Error code: " + billingResult.getResponseCode());
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Log.i("SubscriptionFragment", "Adding sku: " + skuDetails);
                        outList.add(new ProductInfo(skuDetails, itemType));
                    }

                    if (!outList.isEmpty()) {
                        boolean check = false;
                        for (ProductInfo productInfo : outList) {
                            // The match ignores case, and selectedSku takes the product's own
                            // spelling. check becomes true only when the matched SKU is yearly; if
                            // nothing matches, the month button is checked.
                            if (productInfo.getSku().equalsIgnoreCase(BillingManager.getInstance().getCurrentSku())){
                                selectedSku = productInfo.getSku();
                                if (BillingManager.getInstance().isYearlySku(selectedSku)) {
                                    check = true;
                                    Log.d("demo_sub", "yearPriceRadio clicked");
                                }
                            }
                            skuItems.put(productInfo.getSku(), productInfo);
                        }
                        // When the checked button changes, the listener set in onCreateView runs
                        // and overwrites selectedSku and selectedPeriod. For example, if the
                        // current SKU is the yearly one, this sets selectedSku to getYearlySku()
                        // and the period to Yearly.
                        if (check) {
                            priceRadioGroup.check(R.id.year_radio);
                        } else {
                            priceRadioGroup.check(R.id.month_radio);
                        }

                        updateTrialMessage();
                        updatePriceLabels();
                    }
                }
                // Runs after success and after failure, so the in-app query still starts when the
                // subscription query fails.
                if (onQueryFinishedRunnable != null) {
                    onQueryFinishedRunnable.run();
                }
            }
        });
    }

    /**
     * A premium purchase counts for both periods; otherwise only the period now selected is
     * checked. For example, an active yearly plan with the month button checked gives false.
     */
    private boolean hasActiveSubscription() {
        if (BillingManager.getInstance().isPremiumPurchased()) return true;
        return (selectedPeriod == BillingManager.SubscriptionPeriod.Monthly && BillingManager.getInstance().isMonthlySubscriptionActive())
                || (selectedPeriod == BillingManager.SubscriptionPeriod.Yearly && BillingManager.getInstance().isYearlySubscriptionActive());
    }

    /**
     * Three titles, each with one description child; their order here is the group position order
     * in the adapter.
     */
    private void buildGroups() {
        groupTitles = new ArrayList<>();
        groupTitles.add(getString(R.string.premium_unlimited_alerts_title));
        groupTitles.add(getString(R.string.premium_custom_ringtone_title));
        groupTitles.add(getString(R.string.premium_instruments_title));
        groupChildren = new HashMap<>();
        List<String> group1 = new ArrayList<>();
        group1.add(getString(R.string.premium1_sku_desc_msg));
        List<String> group2 = new ArrayList<>();
        group2.add(getString(R.string.premium_ringtone_sku_desc_msg));
        List<String> group3 = new ArrayList<>();
        group3.add(getString(R.string.premium_instrument_sku_desc_msg));

        groupChildren.put(groupTitles.get(0), group1);
        groupChildren.put(groupTitles.get(1), group2);
        groupChildren.put(groupTitles.get(2), group3);
    }

    /**
     * Runs the two queries in sequence on the thread started by querySkuDetails2, and both write
     * into the same productList.
     */
    private class SkuQueryTask implements Runnable {
        final SubscriptionFragment fragment;
        final ArrayList productList;

        SkuQueryTask(SubscriptionFragment fragment, ArrayList productList) {
            this.fragment = fragment;
            this.productList = productList;
        }

        @Override
        public void run() {
            Log.d("SubscriptionFragment", "runnable running now  ");
            ArrayList<String> subscriptionSkuList = BillingManager.getInstance().getSubscriptionSkus();
            // The in-app task is passed as the completion runnable, so the in-app query starts
            // only after the subscription response arrives.
            fragment.querySkus(productList, subscriptionSkuList, "subs", new InAppQueryTask(this));
        }

        private class InAppQueryTask implements Runnable {
            final SkuQueryTask skuQueryTask;

            InAppQueryTask(SkuQueryTask skuQueryTask) {
                this.skuQueryTask = skuQueryTask;
            }

            @Override
            public void run() {
                ArrayList<String> inAppSkuList = BillingManager.getInstance().getInAppSkus();
                // A null completion runnable ends the chain.
                skuQueryTask.fragment.querySkus(skuQueryTask.productList, inAppSkuList, "inapp", null);
            }
        }
    }

    private void querySkuDetails2() {
        final long startTime = System.currentTimeMillis();
        Log.d("SubscriptionFragment", "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - startTime) + "ms");

        // Returns before querying when the fragment has no activity or it is closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Each call starts a fresh list, but skuItems keeps entries from earlier calls.
        ArrayList<ProductInfo> productList = new ArrayList<>();
        new Thread(new SkuQueryTask(this, productList)).start();
    }

    /**
     * Resets both the label and the click listener on each call. The listener checks the
     * subscription again at click time, so it follows the period selected at that moment.
     */
    private void updateBuyButton() {
        if (hasActiveSubscription()) {
            buyNowButton.setText(R.string.premium_purchased_msg);
        } else {
            buyNowButton.setText(R.string.buy_now);
        }
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasActiveSubscription()) {
                    Toast.makeText(getContext(), R.string.purchased_already_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Always requests a "subs" purchase of selectedSku; one-time purchases go
                    // through showOneTimePurchaseDialog instead.
                    purchaseHelper.initiatePurchase(selectedSku, "subs");
                    // The click is logged only when RatingPrompt does not report an old user.
                    if (!RatingPrompt.isUserOld()) {
                        Analytics.logClick("purchase_initiated");
                    }
                }
            }
        });
    }

    // Sizes the list to its content, counting the clicked group as already toggled.
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Children are measured at the list's exact width with unbounded height, so each view
        // reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // The click listener runs before the default toggle, so the clicked group's state is
            // inverted. For example, with group 0 expanded and group 1 collapsed, clicking group 1
            // counts the children of both groups.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider per gap between groups; with 3 groups and a 2 px divider this adds 4.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A total under 10 px, such as when every view measures zero, becomes 200.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Only labels whose SKU has loaded are changed; the others keep their layout text.
     */
    private void updatePriceLabels(){
        ProductInfo yearInfo = skuItems.get(BillingManager.getInstance().getYearlySku());
        ProductInfo monthInfo = skuItems.get(BillingManager.getInstance().getMonthlySku());
        if (yearInfo != null) {
            yearRadio.setText(AppUtils.getAppStringWithArgs(R.string.premium_year_price, yearInfo.getPrice()));
        }
        if (monthInfo != null) {
            monthRadio.setText(AppUtils.getAppStringWithArgs(R.string.premium_month_price, monthInfo.getPrice()));
        }
    }

    private void updateTrialMessage() {
        // Hides the message while selectedSku has no loaded details, for example before the
        // queries finish.
        ProductInfo subInfo = skuItems.get(selectedSku);
        if (subInfo != null) {
            trialMsgView.setVisibility(View.VISIBLE);
            // The yearly or monthly price wording follows the SKU itself, not selectedPeriod.
            String priceStr = BillingManager.getInstance().isYearlySku(selectedSku) ? AppUtils.getAppStringWithArgs(R.string.year_price, subInfo.getPrice()) : AppUtils.getAppStringWithArgs(R.string.month_price, subInfo.getPrice());
            trialMsgView.setText(AppUtils.getAppStringWithArgs(R.string.premium_start_trial, subInfo.getTrialPeriod(), priceStr));
        } else {
            trialMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A message-only dialog with no buttons.
     */
    public void showSubscriptionInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.subscription_info_msg);
        builder.create().show();
    }

    @Override
    public void onPurchasesChanged() {
        updateBuyButton();
    }

    /**
     * The purchase request uses "inapp", and getPrice returns an empty string for a SKU without
     * loaded details.
     */
    public void showOneTimePurchaseDialog() {
        if (skuItems.isEmpty()) {
            AppUtils.showLongToast(R.string.subscription_not_loaded, Gravity.CENTER);
            return;
        }
        new OneTimePurchaseDialog(new OneTimePurchaseDialog.Callback() {
            @Override
            public void onPurchase(String sku) {
                purchaseHelper.initiatePurchase(sku, "inapp");
                Analytics.logClick("onetime_"+sku);
            }

            @Override
            public String getPrice(String sku) {
                ProductInfo info = skuItems.get(sku);
                return info != null ? info.getPrice() : "";
            }
        }).show(getContext());
    }

    /**
     * Shows one dialog at the first call with seven or fewer days left. For example, 3 days left
     * passes 4 into the message, and exactly 7 replaces it with the expired text; with more than 7
     * left only a toast appears.
     */
    @Override
    public void onTrialDaysLeft(int leftDays) {
        if (!expiryDialogShown) {
            if (leftDays <= 7) {
                expiryDialogShown = true;
                String msg = AppUtils.getAppStringWithArgs(R.string.subscription_info_msg, 7 - leftDays);
                if (leftDays == 7) {
                    msg = AppUtils.getAppString(R.string.inapp_purchase_expired);
                }
                InputDialog.Builder builder = new InputDialog.Builder(getContext());
                builder.setTitleRes(R.string.buy_ringtone_sku_subscription_title);
                builder.setUseDescription(true);
                builder.setDescription(msg);
                builder.setPositiveRes(R.string.buy);
                builder.setNegativeRes(R.string.cancel);
                final InputDialog dialog = builder.build();
                dialog.setListener(new InputDialog.Listener() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive(String input) {
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showSubscriptionScreen();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelOnTouchOutside(false);
                dialog.show();
            } else {
                AppUtils.showShortToast(R.string.inapp_purchase_expired, Gravity.CENTER);
            }
        }
    }

    /**
     * Shows a dialog on every call with no latch; true selects the subscription_expired text and
     * false the grace text.
     */
    @Override
    public void onPremiumStatus(boolean active) {
        int msgResId = active ? R.string.subscription_expired : R.string.subscription_grace_msg;
        InputDialog.Builder builder = new InputDialog.Builder(getContext());
        builder.setTitleRes(R.string.subscription_grace_title);
        builder.setUseDescription(true);
        builder.setDescriptionRes(msgResId);
        builder.setPositiveRes(R.string.buy);
        builder.setNegativeRes(R.string.cancel);
        final InputDialog dialog = builder.build();
        dialog.setListener(new InputDialog.Listener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive(String input) {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSubscriptionScreen();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reloads product details, starting the subscription then in-app chain again.
     */
    @Override
    public void onPurchaseFailed() {
        querySkuDetails2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the singleton's listener, so it receives the billing
        // callbacks below.
        billingManager = BillingManager.getInstance();
        billingManager.setListener(this);
        // Must run before onCreateView, which uses purchaseHelper for the purchase query and,
        // through the button, for purchases.
        purchaseHelper = new BillingManager2(getActivity(), billingManager.getPurchaseListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);

        groupListView = rootView.findViewById(R.id.expandable_list);
        buyNowButton = rootView.findViewById(R.id.buy_now);
        priceRadioGroup = rootView.findViewById(R.id.price_radio_gp);
        monthRadio = rootView.findViewById(R.id.month_radio);
        yearRadio = rootView.findViewById(R.id.year_radio);
        trialMsgView = rootView.findViewById(R.id.trial_msgView);

        // Starts from the current SKU before any query; selectedPeriod is not updated to match
        // here.
        selectedSku = BillingManager.getInstance().getCurrentSku();


        priceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Reads the id from the group rather than the parameter; any id other than the
                // year button, including none checked, selects the monthly SKU.
                int checkedId = radioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.year_radio) {
                    selectedSku = BillingManager.getInstance().getYearlySku();
                    selectedPeriod = BillingManager.SubscriptionPeriod.Yearly;
                } else {
                    selectedSku = BillingManager.getInstance().getMonthlySku();
                    selectedPeriod = BillingManager.SubscriptionPeriod.Monthly;
                }
                updateTrialMessage();
                updateBuyButton();
            }
        });


        // Removes the expand and collapse indicators and draws both divider kinds in white.
        groupListView.setGroupIndicator(null);
        groupListView.setChildIndicator(null);
        groupListView.setChildDivider(getResources().getDrawable(R.color.white));
        groupListView.setDivider(getResources().getDrawable(R.color.white));

        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group after the height has
                // been set.
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });


        buildGroups();

        // The adapter receives the premium status once, when the view is created;
        // onPurchasesChanged refreshes only the button.
        listAdapter = new SubscriptionAdapter(getActivity(), groupTitles, groupChildren, BillingManager.getInstance().getPremiumStatus());
        groupListView.setAdapter(listAdapter);
        // At this point no prices have loaded, so the label depends only on the stored
        // subscription state and the default period.
        updateBuyButton();

        // Purchases are queried only when the helper reports response code 0, which is OK in the
        // billing library, and AppUtils reports a new query day.
        if (purchaseHelper != null && purchaseHelper.getResponseCode() == 0 && AppUtils.isNewQueryDay()) {
            purchaseHelper.queryPurchases2();
        }
        return rootView;
    }
}
