/*
 * Shows a dialog for creating or editing one stock's alerts, with one tab per StockMetric value
 * and three input fields that every tab shares. When a tab is left, updateAlert turns the fields
 * into an alert of that tab's metric and records it in changedAlerts and in a working copy of the
 * alert list. refreshFields then relabels the fields and refills them for the new tab. The add
 * button converts the current tab and, if no field shows an error, savePendingAlerts stores every
 * changed alert through WatchlistManager and AlertAPIImpl and merges it into the caller's list.
 * The instance fields are shared by all the listeners and are only set up inside showAlertPopup,
 * so that method must run before any other.
 */
package com.dorrito.stockapp.alertpopup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StockUtils;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.NetPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimpleDailyPercentChangeAlert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.alerts.SimpleVolumePercentAlert;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddAlertPopup {

    /**
     * Metric of the selected tab, which the text watcher and the add button read; a tab switch
     * updates it before the fields are refilled.
     */
    private StockMetric alertType;
    private Context context;
    private EditText lowerEditText;
    private EditText higherEditText;
    private EditText basePriceEditText;

    /**
     * Alerts built since the last save, which savePendingAlerts persists and then clears;
     * updateAlert swaps out an earlier version so each metric appears once.
     */
    private ArrayList<Alert> changedAlerts = new ArrayList<>();
    /**
     * Attached to all three fields, so typing in any of them rechecks whether the base price is
     * missing.
     */
    private TextWatcher basePriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the NetPercentage alert uses a base price; on other tabs the field is hidden
            // and never flagged.
            if (alertType == StockMetric.NetPercentage) {
                Double basePrice = parsePrice(basePriceEditText);
                // The base price counts as missing only once a lower or higher threshold has text;
                // with both thresholds empty the base field's error is left as it is.
                if (lowerEditText.getText().length() != 0 || higherEditText.getText().length() != 0) {
                    if (basePrice == null) {
                        basePriceEditText.setError(StockAppApplication.getContext().getString(
                                R.string.base_price_not_filled_error));
                    } else {
                        basePriceEditText.setError(null);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds an alert of the given metric from the three fields and records it only if it differs
     * from the existing alert of that metric. Example: Price tab, lower "90", higher empty, no
     * existing alert gives SimplePriceAlert(ticker, id, 90.0, null), which is appended to both
     * changedAlerts and alertsToQuery. If the new alert matchesCriteria the old one, nothing is
     * recorded, so untouched tabs are not saved again.
     */
    private void updateAlert(String ticker, String watchlistId, StockMetric stockMetric, ArrayList<Alert> alertsToQuery) {
        Double lowerValue = parsePrice(lowerEditText);
        Double higherValue = parsePrice(higherEditText);
        Double basePrice = parsePrice(basePriceEditText);

        Alert oldAlert = findAlert(stockMetric,alertsToQuery);

        Alert changedAlert = null;
        // With an existing alert, blank fields still go through, so clearing both limits records
        // an alert whose limits are null in place of the old one.
        if (oldAlert == null && lowerValue == null && higherValue == null && basePrice == null) {
            return; //nothing specified
        }
        switch (stockMetric) {
            case Price:
                SimplePriceAlert priceAlert =
                        new SimplePriceAlert(ticker,watchlistId, lowerValue, higherValue);
                // Only price alerts carry the note forward, because the notes button attaches
                // notes to the price alert.
                if (oldAlert != null && oldAlert.getNote() != null) {
                    priceAlert.setNote(oldAlert.getNote());
                }
                changedAlert = priceAlert;
                break;
            case Volume:
                changedAlert =
                        new SimpleVolumePercentAlert(ticker,watchlistId,lowerValue, higherValue);
                break;
            case NetPercentage:
                // Returns without recording anything. From the add button, this error keeps the
                // dialog open. From a tab switch, the switch still happens and populateFields then
                // clears the fields and this error, so the typed thresholds are not kept.
                if (basePrice == null) {
                    basePriceEditText.setError(StockAppApplication.getContext().getString(
                            R.string.base_price_not_filled_error));
                    return;
                }
                changedAlert = new NetPercentChangeAlert(ticker,watchlistId,basePrice,lowerValue, higherValue);
                break;
            case DailyPercentage:
                changedAlert =
                        new SimpleDailyPercentChangeAlert(ticker,watchlistId,lowerValue, higherValue);
                break;
        }
        if (oldAlert == null || !changedAlert.matchesCriteria(oldAlert)) {
            // oldAlert may be the version recorded by an earlier call, since that version was also
            // added to alertsToQuery, so removing it keeps one entry per metric; removing null
            // matches nothing.
            changedAlerts.remove(oldAlert);
            changedAlerts.add(changedAlert);

            alertsToQuery.remove(oldAlert);
            alertsToQuery.add(changedAlert);
            Log.d("tarun_save" , "oldAlert = " + oldAlert + " changed Alert is " + changedAlert);
        }
    }

    /**
     * Dims the previous arrow on the first tab and the next arrow on the last tab. Example with 4
     * tabs: index 0 gives prev 0.3 and next 1.0, and index 3 gives prev 1.0 and next 0.3. With a
     * single tab, both arrows are dimmed.
     */
    private void updateArrowAlpha(int index, int totalCount, ImageView arrowNext, ImageView arrowPrev) {
        if (index == 0) {
            arrowPrev.setAlpha(0.3f);
        }
        if (index > 0) {
            arrowPrev.setAlpha(1.0f);
        }
        if (index == totalCount-1) {
            arrowNext.setAlpha(0.3f);
        }
        if (index < totalCount-1) {
            arrowNext.setAlpha(1.0f);
        }
    }

    /**
     * Returns the first alert whose category equals the metric, or null for a null list or no
     * match.
     */
    private Alert findAlert(StockMetric stockMetric, ArrayList<Alert> alertsToQuery) {
        Alert foundAlert = null;
        if (alertsToQuery != null) {
            for (Alert alert : alertsToQuery) {
                if (alert.getAlertCategory() == stockMetric) {
                    foundAlert = alert;
                    break;
                }
            }
        }
        return foundAlert;
    }

    /**
     * Returns null without an error for empty text or a lone "." (a number still being typed).
     * Text that does not parse sets an error on that field, logs the bad text and also returns
     * null, so callers cannot tell it apart from blank input except by the field error.
     */
    private Double parsePrice(EditText editText) {
        String priceString = editText.getText().toString().trim();
        Double price = null;
        if (!priceString.isEmpty() && !priceString.equalsIgnoreCase(".")) {
            try {
                price = AppUtils.parsePrice(priceString).doubleValue();
            } catch (ParseException e) {
                editText.setError(StockAppApplication.getContext().getString(
                        R.string.alert_edit_text_invalid_number_error));
                Analytics.logItemSelection("Alert_edit_text_error", priceString);
            }
        }
        return price;
    }

    //Right now query for only price
    private Alert findPriceAlert(List<Alert> alerts) {
        // Matches by class rather than by getAlertCategory as findAlert does; returns null when no
        // price alert is in the list.
        for (Alert alert : alerts) {
            if (alert instanceof SimplePriceAlert) {
                return alert;
            }
        }
        return null;
    }

    /**
     * Writes each pending alert to local storage through WatchlistManager and to the server under
     * serverKey, then merges the alerts into the given list. removeAll before addAll keeps an
     * alert equal to a saved one from appearing twice, and saved alerts end up at the end. The
     * toast appears only when something was saved, and the clear ensures a second call saves
     * nothing again.
     */
    private void savePendingAlerts(String watchlistId, String serverKey, ArrayList<Alert> alertsToQuery) {
        for (Alert alert : changedAlerts) {
            WatchlistManager.getInstance().addAlert(watchlistId,alert);
            AlertAPIImpl.getInstance().updateAlert(alert,serverKey);
        }
        alertsToQuery.removeAll(changedAlerts);
        alertsToQuery.addAll(changedAlerts);
        if (!changedAlerts.isEmpty()) {
            AppUtils.showShortToast(R.string.alert_save_success, Gravity.CENTER);
        }
        Log.d("tarun_save","alert save called for "+ changedAlerts);
        changedAlerts.clear();
    }

    /**
     * Empties all three fields and the base error first, so a metric with no existing alert shows
     * blank fields. The casts rely on each metric's alert being the matching class.
     */
    private void populateFields(StockMetric stockMetric, ArrayList<Alert> alertsToQuery){
        lowerEditText.setText("");
        higherEditText.setText("");
        basePriceEditText.setText("");
        basePriceEditText.setError(null);
        Alert alert = findAlert(stockMetric, alertsToQuery);
        if (alert != null) {
            switch (stockMetric) {
                case Price:
                    SimplePriceAlert priceAlert = (SimplePriceAlert)alert;
                    lowerEditText.setText(String.valueOf(AppUtils.formatPrice(priceAlert.getLowLimit())));
                    higherEditText.setText(String.valueOf(AppUtils.formatPrice(priceAlert.getHighLimit())));
                    break;
                case Volume:
                    SimpleVolumePercentAlert volumeAlert = (SimpleVolumePercentAlert)alert;
                    lowerEditText.setText(String.valueOf(AppUtils.formatPrice(volumeAlert.getLowLimit())));
                    higherEditText.setText(String.valueOf(AppUtils.formatPrice(volumeAlert.getHighLimit())));
                    break;
                case NetPercentage:
                    NetPercentChangeAlert netPercentChangeAlert = (NetPercentChangeAlert)alert;
                    lowerEditText.setText(String.valueOf(AppUtils.formatPrice(netPercentChangeAlert.getLowThreshold())));
                    higherEditText.setText(String.valueOf(AppUtils.formatPrice(netPercentChangeAlert.getHighThreshold())));
                    // Filling the lower threshold first makes the watcher flag the still-empty
                    // base field; setting the base price afterwards runs the watcher again and
                    // clears that error.
                    basePriceEditText.setText(String.valueOf(AppUtils.formatPrice(netPercentChangeAlert.getPrimaryValue())));
                    break;
                case DailyPercentage:
                    SimpleDailyPercentChangeAlert dailyPercentAlert = (SimpleDailyPercentChangeAlert)alert;
                    lowerEditText.setText(String.valueOf(AppUtils.formatPrice(dailyPercentAlert.getLowLimit())));
                    higherEditText.setText(String.valueOf(AppUtils.formatPrice(dailyPercentAlert.getHighLimit())));
                    break;
            }
        }
        // Puts the cursor at the end of each prefilled value.
        lowerEditText.setSelection(lowerEditText.getText().toString().length());
        higherEditText.setSelection(higherEditText.getText().toString().length());
        basePriceEditText.setSelection(basePriceEditText.getText().toString().length());
    }

    /**
     * The base price field is shown only for NetPercentage and hidden on every other tab. The
     * Volume branch reads the context field, which showAlertPopup sets before its first
     * refreshFields call.
     */
    private void updateHints(View view, StockMetric stockMetric) {
        TextInputLayout lowerValueInputLayout = view.findViewById(R.id.lower_edittext_layout);
        TextInputLayout higherValueInputLayout = view.findViewById(R.id.higher_edittext_layout);
        TextInputLayout basePriceInputLayout = view.findViewById(R.id.base_price_layout);
        switch (stockMetric) {
            case Price:
                lowerValueInputLayout.setHint(view.getContext().getString(R.string.fall_below));
                higherValueInputLayout.setHint(view.getContext().getString(R.string.rise_above));
                basePriceInputLayout.setVisibility(View.GONE);
                break;
            case Volume:
                lowerValueInputLayout.setHint(context.getString(R.string.volume_alert_10day_header));
                higherValueInputLayout.setHint(context.getString(R.string.volume_alert_3month_header));
                basePriceInputLayout.setVisibility(View.GONE);
                break;
            case NetPercentage:
                lowerValueInputLayout.setHint(view.getContext().getString(R.string.loss_percentage));
                higherValueInputLayout.setHint(view.getContext().getString(R.string.gain_percentage));
                basePriceInputLayout.setHint(view.getContext().getString(R.string.base_price));
                basePriceInputLayout.setVisibility(View.VISIBLE);
                break;
            case DailyPercentage:
                lowerValueInputLayout.setHint(view.getContext().getString(R.string.loss_percentage));
                higherValueInputLayout.setHint(view.getContext().getString(R.string.gain_percentage));
                basePriceInputLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Relabels the fields for the metric, then refills them from the working alert list.
     */
    private void refreshFields(View view,StockMetric stockMetric, ArrayList<Alert> alertsToQuery) {
        updateHints(view,stockMetric);
        populateFields(stockMetric, alertsToQuery);
    }

    /**
     * Opens the alert dialog on the Price tab.
     */
    public void showAddPriceAlert(final Context context, final String watchlistId,
                                  final YahooAPIStock stock, final ArrayList<Alert> alerts) {
        showAlertPopup(context,watchlistId,stock,alerts,StockMetric.Price);
    }

    /**
     * Builds and shows the dialog. Edits go to a copy of alerts, so the caller's list changes only
     * when the add button saves. The order matters: the fields and context are set before
     * refreshFields, the first tab is selected before the tab listener exists, and the listener is
     * added only after alertType is set.
     */
    public void showAlertPopup(final Context context, final String watchlistId,
                               final YahooAPIStock stock, final ArrayList<Alert> alerts, StockMetric initialMetric) {
        AlertDialog.Builder
                builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate
                (R.layout.add_alert_popup, null);
        builder.setView(view);

        builder.setCancelable(true);
        // updateHints reads this field, so it must be set before refreshFields runs below.
        this.context = context;
//        setup data
        final ArrayList<Alert> alertsToQuery = new ArrayList<>(alerts);

//        Set Views
        ImageView notesButton = view.findViewById(R.id.notes);
        ImageView arrowNext = view.findViewById(R.id.next);
        ImageView arrowPrev = view.findViewById(R.id.previous);
        TextView cancelButton = view.findViewById(R.id.negativeBtn);
        TextView addAlertButton = view.findViewById(R.id.add_alert);
        final TextView tickerView = view.findViewById(R.id.ticker);
        TextView tickerFullNameView = view.findViewById(R.id.tickerFullName);
        TextView priceView = view.findViewById(R.id.price);
        TextView changeView = view.findViewById(R.id.change);
        TextView changePercentageView = view.findViewById(R.id.change_percentage);
        lowerEditText = view.findViewById(R.id.lower_edittext);
        higherEditText = view.findViewById(R.id.higher_edittext);
        basePriceEditText = view.findViewById(R.id.base_price_edittext);
        // One watcher serves all three fields, because a change to a threshold or to the base
        // price can each make the base price required or satisfied.
        lowerEditText.addTextChangedListener(basePriceWatcher);
        higherEditText.addTextChangedListener(basePriceWatcher);
        basePriceEditText.addTextChangedListener(basePriceWatcher);

        final String symbol = stock.getTicker();
        tickerView.setText(AppUtils.formatTicker(symbol));
        tickerFullNameView.setText(stock.getStockName());
        priceView.setText(String.valueOf(stock.getLastTradePrice()));
        changeView.setText(String.valueOf(stock.getChange()));

//        update Views
        priceView.setText(AppUtils.formatPrice(stock.getLastTradePrice()));
        // Formatted values replace the raw ones set just above.
        changeView.setText(AppUtils.formatChange(stock.getChange()));
        changePercentageView.setText("  (" + AppUtils.formatChange(stock.getChangePercent()) + "%)");
        // The change and percentage are green for a rise, red for a fall and neutral only at
        // exactly zero.
        if (stock.getChange() > 0.0) {
            changeView.setTextColor(ContextCompat.getColor(context, R.color.price_green));
            changePercentageView.setTextColor(ContextCompat.getColor(context, R.color.price_green));
        } else if (stock.getChange() < 0.0) {
            changeView.setTextColor(ContextCompat.getColor(context, R.color.price_red));
            changePercentageView.setTextColor(ContextCompat.getColor(context, R.color.price_red));
        } else {
            changeView.setTextColor(ContextCompat.getColor(context, R.color.stock_desc_black));
            changePercentageView.setTextColor(ContextCompat.getColor(context, R.color.stock_desc_black));
        }

        // types of alert supported
        final List<StockMetric> metrics = new ArrayList<>(Arrays.asList(StockMetric.values()));

        // One tab is added per StockMetric value, in enum order; if initialMetric matches none of
        // them, initialTab stays 0.
        final TabLayout tabs = view.findViewById(R.id.tabs);
        int initialTab = 0;
        for (int i = 0; i < metrics.size(); i++) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(metrics.get(i).toString());
            tabs.addTab(tab);
            if (metrics.get(i).equals(initialMetric)) {
                initialTab = i;
            }
        }
        // No tab listener is attached yet, so this selection triggers no updateAlert or
        // refreshFields; the arrow state and the fields are set explicitly just below.
        tabs.selectTab(tabs.getTabAt(initialTab));

        updateArrowAlpha(initialTab, metrics.size(), arrowNext, arrowPrev);

        // Selecting another tab fires onTabUnselected for the current tab and then onTabSelected,
        // so the current fields are recorded before they are replaced.
        arrowNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currIndex = tabs.getSelectedTabPosition();
                if (currIndex < metrics.size() - 1) {
                    tabs.getTabAt(currIndex + 1).select();
                }
            }
        });

        // The assignment also sets alertType, so the watcher and the add button know the initial
        // metric.
        refreshFields(view, alertType = metrics.get(initialTab), alertsToQuery);

        final AlertDialog dialog = builder.create();

        // Needs a network connection because saving also calls the server API; without one,
        // nothing is converted or saved.
        addAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StockAppApplication.isNetworkAvailable()) {
                    AppUtils.showShortToast(R.string.no_internet_msg_for_alert,  Gravity.CENTER);
                    return;
                }
                // The visible tab has had no onTabUnselected call, so its fields are converted
                // here.
                updateAlert(stock.getTicker(), watchlistId, alertType, alertsToQuery);
                // a field with an error keeps the popup open with what the user typed
                if (lowerEditText.getError() != null || higherEditText.getError() != null
                        || basePriceEditText.getError() != null) return;
                // The caller's original list is passed, not the working copy, so the caller sees
                // the saved alerts. The Yahoo symbol serves as the server key.
                savePendingAlerts(watchlistId,StockUtils.getYahooSymbol(stock),alerts);
                dialog.dismiss();
            }
        });

        // Closes without saving, so no alert from changedAlerts is persisted.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Notes belong to the price alert. If none exists, an empty SimplePriceAlert is added to
        // the working list, so a later updateAlert on the Price tab finds it and keeps its note.
        // The note dialog stores the note on its own, without the add button.
        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert priceAlert = findPriceAlert(alertsToQuery);
                if (priceAlert == null) {
                    priceAlert = new SimplePriceAlert(symbol,watchlistId, null, null);
                    alertsToQuery.add(priceAlert);
                }
                AlertNotePopup.showNoteDialog(context, priceAlert);
            }
        });

        // TabLayout calls onTabUnselected before onTabSelected, so the leaving tab's values are
        // read before refreshFields overwrites the fields.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // alertType is updated before refreshFields, so the watcher runs triggered by
                // refilling the fields check the new metric.
                alertType = metrics.get(index);
                refreshFields(view,alertType, alertsToQuery);
                updateArrowAlpha(index,metrics.size(),arrowNext,arrowPrev);
                Log.d("tarun_save","alert tab changed to " + metrics.get(index));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int oldIndex = tab.getPosition();
                // Records the leaving tab's values under that tab's own metric, looked up by its
                // position.
                updateAlert(stock.getTicker(),watchlistId,metrics.get(oldIndex),alertsToQuery);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(listener);

        // Mirrors the next arrow; on the first tab nothing happens.
        arrowPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currIndex = tabs.getSelectedTabPosition();
                if (currIndex > 0) {
                    tabs.getTabAt(currIndex - 1).select();
                }
            }
        });

        dialog.show();
        // Touches outside the dialog do not dismiss it, so typed values are not lost by accident;
        // the back key can still cancel it through setCancelable(true).
        dialog.setCanceledOnTouchOutside(false);
        // let the soft keyboard show up for the dialog's input fields
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
