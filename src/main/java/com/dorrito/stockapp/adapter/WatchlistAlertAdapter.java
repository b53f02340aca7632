/*
 * A RecyclerView adapter that shows one row per watchlist symbol, each with editable alert
 * thresholds for the single metric given at construction. updateData replaces the adapter's data.
 * getItemCount and getItemViewType then pick, by subscription state, between alert rows (type 1),
 * a trailing buy-button row (type 2) and an empty placeholder (type 0). Every edit in a row's
 * fields is parsed by AlertTextWatcher, turned into the Alert subclass that matches the metric and
 * handed to the action listener. setActionListener must be called before any field is edited or
 * the buy button is clicked, because both call the listener directly.
 */
package com.dorrito.stockapp.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.NetPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimpleDailyPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.alerts.SimpleVolumePercentAlert;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.common.BaseViewHolder;
import com.dorrito.stockapp.fragments.AlertListFragment;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistAlertAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Read by each AlertViewHolder only when it is created, so rows already created keep the
     * metric they were built with if this field is later changed.
     */
    public StockMetric alertType;
    private List<String> symbols;
    private Map<String, Double> prices;
    /**
     * Alerts saved for each symbol, keyed by the same symbol strings as symbols and prices; a
     * symbol with no entry simply shows no stored values.
     */
    private Map<String, ArrayList<Alert>> alertsBySymbol;
    /**
     * Symbols the user can edit but not save alerts for; edits on these rows only show the premium
     * error.
     */
    private List<String> unsupportedSymbols = new ArrayList<>();
    private String watchlistId;
    private AlertListFragment.AlertListListener actionListener;

    public WatchlistAlertAdapter(StockMetric alertType) {
        this.alertType = alertType;
        symbols = new ArrayList<>();
        prices = new HashMap<>();
        alertsBySymbol = new HashMap<>();
        unsupportedSymbols = new ArrayList<>();
    }

    /**
     * Empties the adapter-owned collections in place, so updateData replaces the previous
     * watchlist instead of merging with it.
     */
    private void clearData() {
        symbols.clear();
        prices.clear();
        alertsBySymbol.clear();
        unsupportedSymbols.clear();
    }


    /**
     * Returns the first alert whose category equals the requested metric, or null when the list is
     * null or has no such alert.
     */
    @Nullable
    private static Alert findAlert(StockMetric alertType, ArrayList<Alert> alerts) {
        if (alerts != null) {
            for (Alert a : alerts) {
                if (a.getAlertCategory().equals(alertType)) {
                    return a;
                }
            }
        }
        return null;
    }


    /**
     * Returns null without flagging anything when the field is blank or holds only a decimal
     * point, so a user halfway through typing ".5" gets no error. Only a ParseException from
     * AppUtils.parsePrice sets the field error and logs the rejected text.
     */
    @Nullable
    private static Double parseNumber(EditText editText) {
        String fallBelowStr = editText.getText().toString().trim();
        if (!fallBelowStr.isEmpty() && !fallBelowStr.equalsIgnoreCase(".")) {
            try {
                return AppUtils.parsePrice(fallBelowStr).doubleValue();
            } catch (ParseException pe) {
                // Show the error message
                editText.setError(StockAppApplication.getContext().getString(R.string.alert_edit_text_invalid_number_error));
                Analytics.logItemSelection("Alert_edit_text_error", fallBelowStr);
            }
        }
        return null;
    }

    /**
     * Fills the row's fields from the stored alert of this metric. Each case casts to the subclass
     * for that metric, so alerts stored under a category must be of the matching class. When no
     * alert is found, the fields are not written here.
     */
    private void bindAlertValues(AlertViewHolder holder, StockMetric type, ArrayList<Alert> alerts) {
        TextInputEditText fallBelowEdit = holder.fallBelowEdit;
        TextInputEditText riseAboveEdit = holder.riseAboveEdit;
        TextInputEditText basePriceEdit = holder.basePriceEdit;

        Alert a = findAlert(type, alerts);
        if (a != null) {
            switch (type) {
                case Volume:
                    SimpleVolumePercentAlert va = (SimpleVolumePercentAlert) a;
                    fallBelowEdit.setText(AppUtils.formatPrice(va.getLowLimit()));
                    riseAboveEdit.setText(AppUtils.formatPrice(va.getHighLimit()));
                    break;
                case Price:
                    SimplePriceAlert pa = (SimplePriceAlert) a;
                    fallBelowEdit.setText(AppUtils.formatPrice(pa.getLowLimit()));
                    riseAboveEdit.setText(AppUtils.formatPrice(pa.getHighLimit()));
                    break;
                case DailyPercentage:
                    SimpleDailyPercentChangeAlert dp = (SimpleDailyPercentChangeAlert) a;
                    fallBelowEdit.setText(AppUtils.formatPrice(dp.getLowLimit()));
                    riseAboveEdit.setText(AppUtils.formatPrice(dp.getHighLimit()));
                    break;
                case NetPercentage:
                    NetPercentChangeAlert alert = (NetPercentChangeAlert) a;
                    // NetPercentage reads thresholds and a base price instead of low and high
                    // limits; only this case fills the base price field.
                    fallBelowEdit.setText(String.valueOf(AppUtils.formatPrice(alert.getLowThreshold())));
                    riseAboveEdit.setText(String.valueOf(AppUtils.formatPrice(alert.getHighThreshold())));
                    basePriceEdit.setText(String.valueOf(AppUtils.formatPrice(alert.getBasePrice())));
                    break;
            }
        }

        // Make sure caret is at the right end
        fallBelowEdit.setSelection(fallBelowEdit.getText().toString().length());
        // setText above also fires AlertTextWatcher; bind sets the watcher's position first, and
        // the watcher's focus check keeps these programmatic writes from saving unless a field is
        // focused.
        riseAboveEdit.setSelection(riseAboveEdit.getText().toString().length());
        basePriceEdit.setSelection(basePriceEdit.getText().toString().length());
    }


    /**
     * Unlike parseNumber, this flags only fields that already hold a value, so empty fields on an
     * unsupported symbol stay free of errors.
     */
    private static void showPremiumError(EditText editText) {
        String fallBelowStr = editText.getText().toString().trim();
        if (!fallBelowStr.isEmpty() && !fallBelowStr.equalsIgnoreCase(".")) {
            // Show the error message
            editText.setError(StockAppApplication.getContext().getString(R.string.premium_instrument_subscription_error));
        }
    }


    /**
     * Sets the labels for the two threshold fields by metric and shows the base price field only
     * for NetPercentage, the one metric whose alert needs a base price.
     */
    private void setupHints(AlertViewHolder holder, StockMetric type) {
        TextInputLayout lowerLayout = holder.lowerLayout;
        TextInputLayout higherLayout = holder.higherLayout;
        TextInputLayout basePriceLayout = holder.basePriceLayout;
        Context context = holder.context;
        switch (type) {
            case Volume:
                lowerLayout.setHint((context.getString(R.string.volume_alert_10day_header)));
                higherLayout.setHint((context.getString(R.string.volume_alert_3month_header)));
                basePriceLayout.setVisibility(View.GONE);
                break;
            case Price:
                lowerLayout.setHint((context.getString(R.string.fall_below)));
                higherLayout.setHint((context.getString(R.string.rise_above)));
                basePriceLayout.setVisibility(View.GONE);
                break;
            case NetPercentage:
                lowerLayout.setHint((context.getString(R.string.loss_percentage)));
                higherLayout.setHint((context.getString(R.string.gain_percentage)));
                basePriceLayout.setHint(context.getString(R.string.base_price));
                basePriceLayout.setVisibility(View.VISIBLE);
                break;
            case DailyPercentage:
                lowerLayout.setHint((context.getString(R.string.loss_percentage)));
                higherLayout.setHint((context.getString(R.string.gain_percentage)));
                basePriceLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hints come before values so that the base price field's visibility is settled before its
     * text is filled.
     */
    private void bindAlert(AlertViewHolder alertViewHolder, StockMetric type, ArrayList<Alert> alerts) {
        setupHints(alertViewHolder, type);
        bindAlertValues(alertViewHolder, type, alerts);
    }

    /**
     * Number of alert rows the user may see. Subscribers get every symbol. Others get 10 on the
     * first watchlist and 0 on any other. For example, a non-subscriber on a second watchlist with
     * 3 symbols gets 0, so that list shows only the buy row.
     */
    public int getWatchlistCount() {
        if (BillingManager.getInstance().hasMonthlyOrPremium1()) {
            return symbols.size();
        } else if (WatchlistManager.getInstance().isFirstWatchlistSelected()) {
            return 10;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types match getItemViewType: 1 is an alert row built with the adapter's current
        // metric, 2 is the buy-button row, and anything else falls back to the empty placeholder.
        switch (viewType) {
            case 1:
                return (new AlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_simple_alert_item, parent, false), alertType));
            case 2:
                return (new BuyButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_btn_layout, parent, false)));
            default:
                return (new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false)));
        }
    }


    public void setActionListener(AlertListFragment.AlertListListener listener) {
        this.actionListener = listener;
    }

    /**
     * Always false for subscribers because of the first test. For others it is true once the
     * symbols exceed the allowed count; 15 symbols on the first watchlist gives 15 > 10.
     */
    public boolean isLimitReached() {
        return (!BillingManager.getInstance().hasMonthlyOrPremium1() && (symbols.size() > getWatchlistCount()));
    }

    /**
     * The incoming collections are copied into the adapter's own, so later changes to the caller's
     * lists do not affect what is shown. Nothing here notifies the RecyclerView, so the caller has
     * to refresh it afterwards.
     */
    public void updateData(String watchlistId, List<String> displaySymbols, List<String> unsupportedSymbols,
                           Map<String, Double> latestPrice, Map<String, ArrayList<Alert>> alerts
    ) {

        clearData();
        this.watchlistId = watchlistId;
        symbols.addAll(displaySymbols);
        prices.putAll(latestPrice);
        alertsBySymbol.putAll(alerts);
        this.unsupportedSymbols.addAll(unsupportedSymbols);
    }

    @Override
    public int getItemCount() {
        // With the limit reached, the list shows only the allowed rows plus one buy row. For 15
        // symbols on the first watchlist without a subscription this returns 10 + 1 = 11, and
        // positions 0 to 9 are alert rows.
        if (isLimitReached()) {
            return (1 + getWatchlistCount());
        }

        // An empty watchlist still gets one item, so the placeholder row appears instead of a
        // blank list.
        if (symbols.isEmpty()) {
            return 1;
        }

        return symbols.size();
    }

    public int getItemViewType(int position) {
        // The buy row sits right after the last allowed alert row, at index getWatchlistCount().
        // This is position 10 in the 15-symbol example and position 0 when no rows are allowed.
        if (isLimitReached() && (position == getWatchlistCount())) {
            return 2;
        }

        if (!symbols.isEmpty()) {
            return 1;
        }
        return 0;
    }

    /**
     * Row with the symbol name, its latest price and up to three number fields. All three fields
     * share one AlertTextWatcher, so editing any of them rebuilds the whole alert from all three.
     */
    public class AlertViewHolder extends BaseViewHolder {
        TextView nameView;
        TextView priceView;
        TextInputEditText fallBelowEdit;
        TextInputEditText riseAboveEdit;
        TextInputEditText basePriceEdit;
        TextInputLayout lowerLayout, higherLayout, basePriceLayout;
        Context context;
        StockMetric alertType;
        AlertTextWatcher textWatcher;

        public AlertViewHolder(View itemView, StockMetric type) {
            super(itemView);
            alertType = type;
            initViews(itemView);
        }

        @Override
        protected void clearContent() {
            nameView.setText("");
            priceView.setText("");
            fallBelowEdit.setText("");
            riseAboveEdit.setText("");
            basePriceEdit.setText("");
            basePriceEdit.setError(null);
            riseAboveEdit.setError(null);
            fallBelowEdit.setError(null);
        }

        @Override
        public void bind(int pos) {
            // The position is updated before any text is written, so text changes fired during
            // binding resolve to this row's symbol and not the one the recycled view showed
            // before.
            textWatcher.setPosition(pos);
            super.bind(pos);
            String tradingSymbol = symbols.get(pos);
            if (alertType == StockMetric.NetPercentage) {
                basePriceLayout.setVisibility(View.VISIBLE);
            } else {
                basePriceLayout.setVisibility(View.GONE);
            }

            // The price comes from the map filled by updateData and the alert list from
            // alertsBySymbol; both are looked up by the raw symbol, while the name is shown
            // formatted.
            priceView.setText(AppUtils.formatPrice(prices.get(tradingSymbol)));
            nameView.setText(AppUtils.formatTicker(tradingSymbol));
            bindAlert(this, alertType, alertsBySymbol.get(tradingSymbol));
        }

        void initViews(View view) {
            context = view.getContext();
            nameView = view.findViewById(R.id.name);
            priceView = view.findViewById(R.id.price);
            fallBelowEdit = view.findViewById(R.id.fall_below);
            riseAboveEdit = view.findViewById(R.id.rise_above);
            basePriceEdit = view.findViewById(R.id.base_price_edittext);
            basePriceLayout = view.findViewById(R.id.base_price_layout);
            higherLayout = view.findViewById(R.id.higher_edittext_layout);
            lowerLayout = view.findViewById(R.id.lower_edit_textlayout);

            // The size watchers are added before the alert watcher, so each field's text size is
            // adjusted before the alert is rebuilt on the same change.
            fallBelowEdit.addTextChangedListener(new TextSizeWatcher(fallBelowEdit));
            riseAboveEdit.addTextChangedListener(new TextSizeWatcher(riseAboveEdit));
            basePriceEdit.addTextChangedListener(new TextSizeWatcher(basePriceEdit));

            // Created once per holder and reused across rebinds; only its position changes in
            // bind.
            textWatcher = new AlertTextWatcher(this);
            fallBelowEdit.addTextChangedListener(textWatcher);
            riseAboveEdit.addTextChangedListener(textWatcher);
            basePriceEdit.addTextChangedListener(textWatcher);
        }
    }

    // Uses a smaller text size while the field is empty and a larger one once it has input
    private static class TextSizeWatcher implements TextWatcher {
        /**
         * The field whose text size this watcher sets; each field gets its own instance.
         */
        private EditText editText;

        TextSizeWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field shows its hint at 13sp, and typed text is shown at 16sp.
            if (s.length() == 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Turns the current contents of a row's three fields into an Alert and sends it to the action
     * listener on every text change. It must be given the row's position through setPosition
     * before it can save.
     */
    public class AlertTextWatcher implements TextWatcher {
        private int position;
        private AlertViewHolder holder;

        public AlertTextWatcher(AlertViewHolder holder) {
            this.holder = holder;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards against a position left over from before updateData shrank the list, which
            // would otherwise make symbols.get throw.
            if (position < 0 || position >= symbols.size()) {
                return;
            }

            Alert alert = null;
            final String tradingSymbol = symbols.get(position);
            // All three fields are parsed before the unsupported check, so invalid numbers are
            // flagged even on rows that will not be saved. An empty or unparsable field gives a
            // null limit.
            Double lowLimit = parseNumber(holder.fallBelowEdit);
            Double highLimit = parseNumber(holder.riseAboveEdit);
            Double basePrice = parseNumber(holder.basePriceEdit);

            // Unsupported symbols never reach the listener; their fields only show the premium
            // error.
            if (unsupportedSymbols != null && !unsupportedSymbols.isEmpty() && unsupportedSymbols.contains(tradingSymbol)) {
                showPremiumError(holder.fallBelowEdit);
                showPremiumError(holder.riseAboveEdit);
                showPremiumError(holder.basePriceEdit);
                return;
            }

            // Programmatic text changes during binding happen with no field focused and stop here,
            // so only user edits are saved.
            boolean allowSave = holder.riseAboveEdit.isFocused() || holder.fallBelowEdit.isFocused() ||
                    holder.basePriceEdit.isFocused();

            // Only save while the user is editing one of the fields
            if (!allowSave) {
                return;
            }

            // A missing base price is flagged on the field, but the alert is still built below
            // with a null base price and sent to the listener.
            if (alertType == StockMetric.NetPercentage) {
                if (basePrice == null) {
                    holder.basePriceEdit.setError(StockAppApplication.getContext().getString(R.string.base_price_not_filled_error));
                } else {
                    holder.basePriceEdit.setError(null);
                }
            }

            // Each metric maps to its own Alert subclass, built with the row's symbol, the current
            // watchlistId and the parsed limits. The NetPercentage constructor takes the base
            // price first.
            if (alertType == StockMetric.Price) {
                alert = new SimplePriceAlert(tradingSymbol, watchlistId, lowLimit, highLimit);
            } else if (alertType == StockMetric.DailyPercentage) {
                alert = new SimpleDailyPercentChangeAlert(tradingSymbol, watchlistId, lowLimit, highLimit);
            } else if (alertType == StockMetric.NetPercentage) {
                alert = new NetPercentChangeAlert(tradingSymbol, watchlistId, basePrice, lowLimit, highLimit);
            } else if (alertType == StockMetric.Volume) {
                alert = new SimpleVolumePercentAlert(tradingSymbol, watchlistId, lowLimit, highLimit);
            }

            Log.d("alert_save", "Alert save coming here for " + alert);
            // Called on every accepted keystroke, so the listener receives a new alert for each
            // change, not one at the end of editing.
            actionListener.onAlertSelected(alert);
        }
    }

    /**
     * Placeholder shown when the watchlist has no symbols; it has no content to reset.
     */
    public class EmptyViewHolder extends BaseViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void clearContent() {
        }
    }

    /**
     * Row shown after the allowed alert rows when a non-subscriber exceeds the limit; its button
     * calls onAddAlertClicked on the action listener.
     */
    public class BuyButtonViewHolder extends BaseViewHolder {
        Button buyButton;
        LinearLayout premiumLayout;
        TextView premiumMessage;

        public BuyButtonViewHolder(View itemView) {
            super(itemView);
            premiumLayout = itemView.findViewById(R.id.premium_view_layout);
            premiumMessage = itemView.findViewById(R.id.premium_msg_view);
            buyButton = itemView.findViewById(R.id.buy_btn);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAddAlertClicked();
                }
            });
        }

        @Override
        protected void clearContent() {
            premiumMessage.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            // Off the first watchlist no alert rows are allowed, so this row is the only item and
            // is stretched to fill the list with the no-alert message. On the first watchlist it
            // follows ten alert rows and wraps its content.
            if (!WatchlistManager.getInstance().isFirstWatchlistSelected()) {
                premiumMessage.setText(itemView.getContext().getString(R.string.premium_msg_no_alert_watchlist));
                premiumLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                premiumLayout.requestLayout();
            } else {
                premiumMessage.setText(R.string.premium_msg_more_than_10_alert);
                premiumLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                premiumLayout.requestLayout();
            }
        }
    }

}
