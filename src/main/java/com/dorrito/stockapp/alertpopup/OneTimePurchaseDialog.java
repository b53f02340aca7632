/*
 * Offers a one-time pass as a monthly or yearly choice and hands the chosen product id to a
 * Callback. show() builds the dialog and fills both radio labels with prices from
 * Callback.getPrice. It also shows an expiry date line and tracks the checked option in
 * selectedProductId. getProductId picks between a base id and a "_2" id depending on the pass
 * stored in Prefs as last purchased, so buying the same period again uses a different product. The
 * positive button closes the dialog and passes the current id to onPurchase.
 */
package com.dorrito.stockapp.alertpopup;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.billing.BillingManager.SubscriptionPeriod;
import com.dorrito.stockapp.ui.AppUtils;

public class OneTimePurchaseDialog {
    private Callback callback;
    /**
     * Replaced by getProductId(Monthly) each time show() runs, so the dialog starts on the monthly
     * product.
     */
    private String selectedProductId = "monthly_pass199";

    public OneTimePurchaseDialog(Callback callback){
        this.callback = callback;
    }

    /**
     * Only a case-insensitive match of the stored pass with the base id of the same period gives
     * the "_2" id. Example: stored "yearly_pass199" with Yearly gives "yearly_pass199_2"; stored
     * "yearly_pass199_2" or "monthly_pass199" with Yearly gives "yearly_pass199". An empty stored
     * value always gives the base id.
     */
    private String getProductId(SubscriptionPeriod selectedPeriod){
        String purchasedPass = Prefs.getString("com.sampledev.stockapp.pref.last_purchased_one_time_pass", "");
        if(selectedPeriod == SubscriptionPeriod.Yearly){
            if(!purchasedPass.isEmpty() && !purchasedPass.startsWith("monthly")
                    && purchasedPass.equalsIgnoreCase("yearly_pass199")){
                return "yearly_pass199_2";
            } else {
                return "yearly_pass199";
            }
        } else{
            if(!purchasedPass.isEmpty() && !purchasedPass.startsWith("yearly") && purchasedPass
                    .equalsIgnoreCase("monthly_pass199")){
                return "monthly_pass199_2";
            }else{
                return "monthly_pass199";
            }
        }
    }

    public void show(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.one_time_purchase_dialog, null);
        builder.setView(layout);
        builder.setCancelable(true);

        RadioGroup radioGroup = layout.findViewById(R.id.price_radio_gp);
        final RadioButton monthRadioButton = layout.findViewById(R.id.month_radio);
        final RadioButton yearRadioButton = layout.findViewById(R.id.year_radio);
        final TextView passFailView = layout.findViewById(R.id.pass_fail_view);
        // The expiry line starts at 30 days to match the monthly default and is rewritten whenever
        // the checked option changes.
        passFailView.setText(AppUtils.getAppStringWithArgs(R.string.one_time_dialog_expire_msg, AppUtils.formatDateAfterDays(30)));
        // Prices are always looked up with the base ids, even when the "_2" id is the one that
        // will be bought.
        monthRadioButton.setText(AppUtils.getAppStringWithArgs(R.string.one_time_monthly_price, callback.getPrice("monthly_pass199")));
        yearRadioButton.setText(AppUtils.getAppStringWithArgs(R.string.one_time_yearly_price, callback.getPrice("yearly_pass199")));

        final AlertDialog dialog = builder.create();

        selectedProductId = getProductId(SubscriptionPeriod.Monthly);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                // Any checked id other than the year option counts as monthly, including -1 when
                // no button is checked.
                if(id == R.id.year_radio){
                    selectedProductId = getProductId(SubscriptionPeriod.Yearly);
                    passFailView.setText(AppUtils.getAppStringWithArgs(R.string.one_time_dialog_expire_msg, AppUtils.formatDateAfterDays(365)));
                } else {
                    selectedProductId = getProductId(SubscriptionPeriod.Monthly);
                    passFailView.setText(AppUtils.getAppStringWithArgs(R.string.one_time_dialog_expire_msg, AppUtils.formatDateAfterDays(30)));
                }
                Log.d("dev_inapp_purchase", "selected = " + selectedProductId);
            }
        });

        layout.findViewById(R.id.positiveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, so onPurchase starts with the dialog already gone.
                dialog.dismiss();
                callback.onPurchase(selectedProductId);
            }
        });

        layout.findViewById(R.id.negativeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public interface Callback {
        String getPrice(String productId);
        void onPurchase(String productId);
    }
}
