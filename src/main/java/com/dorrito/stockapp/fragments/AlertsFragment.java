/*
 * Hosts one alert list page per StockMetric in a ViewPager with tabs, and collects alert edits
 * from those pages until they are saved. Each page reports changes through pageAlertListener into
 * pendingAlerts, keyed by ticker. setStocks stores the current quotes and pushes prices, the
 * selected watchlist's alerts and flagged tickers into every available page via updatePages.
 * saveAlerts drains pendingAlerts and hands the batch to a background task. That task stores the
 * batch under the active watchlist and sends each alert to the alert API with the stock's Yahoo
 * symbol.
 */
package com.dorrito.stockapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StockUtils;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.adapter.AlertPagerAdapter;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.fragments.AlertListFragment.AlertListListener;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.KeyboardUtils;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display the alerts page with multiple tabs for each type of alert
 * Handles the "Save Alerts" functionality
 */
public class AlertsFragment extends Fragment {
    // Alerts which were changed but are not saved yet, keyed by ticker
    private HashMap<String, ArrayList<Alert>> pendingAlerts = new HashMap<>();

    /**
     * Must be set through setAlertsListener before a page can report an add click, since
     * onAddAlertClicked calls it directly.
     */
    private MainActivity.AlertsChangeHandler alertsListener;

    // Alert types, one tab each
    private List<StockMetric> alertTypes;

    // Maintains references to each fragments currently in the viewpager
    private AlertPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private TabLayout tabs;

    /**
     * Own copy of the quotes given to setStocks; uploadAlerts and the page data are built from it.
     */
    private List<Stock> stocks = new ArrayList<>();

    /**
     * Index of the selected tab, which is also the StockMetric ordinal because alertTypes is built
     * from StockMetric.values() in the same order.
     */
    private int currentIndex;

    // Pass this to each alert list fragment, so that when an alert is changed in the alert list,
    // we can keep a record of it
    private AlertListListener pageAlertListener = new AlertListListener() {
        @Override
        public void onAlertSelected(Alert alert) {
            // An alert equal to one already pending, found by indexOf, replaces it in place;
            // otherwise it is appended, so each ticker's list never holds two equal alerts.
            ArrayList<Alert> alerts = pendingAlerts.get(alert.getTicker());
            if(alerts == null){
                alerts = new ArrayList<>();
            }
            int index = alerts.indexOf(alert);
            if(index != -1){
                alerts.set(index, alert);
            } else {
                alerts.add(alert);
            }
            // The put matters when the list was just created; for an existing list it stores the
            // same reference again.
            pendingAlerts.put(alert.getTicker(), alerts);
        }

        @Override
        public void onAddAlertClicked() {
            alertsListener.onAlertsChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_alerts, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        tabs = rootView.findViewById(R.id.tabs);
        alertTypes = new ArrayList<>(Arrays.asList(StockMetric.values()));
        pagerAdapter = new AlertPagerAdapter(getChildFragmentManager(), alertTypes, pageAlertListener);
        viewPager.setAdapter(pagerAdapter);
        // Keep all alert pages loaded in memory
        viewPager.setOffscreenPageLimit(alertTypes.size());
        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               Log.d("dev_alert1", "onPageScrolled = " + position);
                // Runs on every scroll callback, so the keyboard closes as soon as a swipe starts.
                KeyboardUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("dev_alert1", "onPageScrollStateChanged = " + state);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("dev_alert1", "onPageSelected = " + position);
                currentIndex = position;
                // Inform the shown page that it's been selected, so it can check if
                // it needs to reload
                AlertListFragment listFragment = pagerAdapter.getFragment(position);
                if (listFragment != null) {
                    listFragment.notifyDataIfPending();
                }
            }
        });
        setHasOptionsMenu(true);

        return rootView;
    }

    private String getInfoMessage(){
        // Relies on tab order matching StockMetric.values() order; a metric without a case gives
        // an empty message.
        StockMetric metric = StockMetric.values()[currentIndex];
        switch (metric){
            case Price:
                return getString(R.string.alert_menu_info_simple_price_alert_msg);
            case DailyPercentage:
                return getString(R.string.alert_menu_info_simple_daily_percent_alert_msg);
            case NetPercentage:
                return getString(R.string.alert_menu_info_net_percent_alert_msg);
            case Volume:
                return getString(R.string.alert_menu_info_volume_percent_alert_msg);
        }
        return "";
    }

    private ArrayList<String> getNonStandardTickers(List<Stock> stocks){
        ArrayList<String> nonStandardTickers = new ArrayList<>();
        // Users with a monthly or instrument plan get an empty list, so no ticker is flagged.
        if(BillingManager.getInstance().hasMonthlyOrInstrument()){
            return nonStandardTickers;
        }
        for (Stock stock : stocks){
            if(!(stock instanceof YahooAPIStock)){
                continue;
            }
            // Flags Yahoo stocks whose security type is none of Equity, ETF or Index, ignoring
            // case; for example a type "Future" adds the ticker. Stocks that are not YahooAPIStock
            // are never flagged.
            if(!(((YahooAPIStock) stock).getSecurityType().equalsIgnoreCase("Equity")) &&
                    !((YahooAPIStock) stock).getSecurityType().equalsIgnoreCase("ETF") &&
                    !((YahooAPIStock) stock).getSecurityType().equalsIgnoreCase("Index")){
                nonStandardTickers.add(((YahooAPIStock) stock).getTicker());
            }
        }
        return nonStandardTickers;
    }

    /**
     * Only YahooAPIStock entries give a last trade price; for a repeated ticker the later entry's
     * price is kept.
     */
    private HashMap<String, Double> getPriceMap(List<Stock> s){
        HashMap<String, Double> priceMap = new HashMap<>();
        for (Stock stock : s){
            if (stock instanceof YahooAPIStock){
                priceMap.put(stock.getTicker(), ((YahooAPIStock) stock).getLastTradePrice());
            }
        }
        return priceMap;
    }

    private void sortByWatchlistOrder(List<String> tickerList, List<Stock> stockList){
        // Orders tickers by the index of new Stock(ticker) in stockList; a ticker not found gets
        // -1 and sorts first. Example: stockList [AAPL, MSFT] and tickers [MSFT, X, AAPL] give [X,
        // AAPL, MSFT]. tickerList is sorted in place.
        Collections.sort(tickerList, new Comparator<String>() {
            @Override
            public int compare(final String ticker1, final String ticker2) {
                return (stockList.indexOf(new Stock(ticker1)) - stockList.indexOf(new
                        Stock(ticker2)));
            }
        });
    }

    public void refreshCurrentPage() {
        // Posted through AppExecutors instead of run directly, so the current page is looked up
        // only when the runnable runs.
        AppExecutors.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AlertListFragment listFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (listFragment != null) {
                    listFragment.notifyDataIfPending();
                }
            }
        });
    }

    public void saveAlerts() {
        // Without a network nothing is saved and pendingAlerts is left intact, so a later save
        // sends the same edits.
        if (!StockAppApplication.isNetworkAvailable()) {
            AppUtils.showLongToast(R.string.no_internet_msg_for_alert,
                    Gravity.CENTER);
            return;
        }
        ArrayList<Alert> definedAlerts = new ArrayList<>();
        if (!pendingAlerts.isEmpty()) {
            KeyboardUtils.hideKeyboard(getActivity());

            for (Map.Entry<String, ArrayList<Alert>> entry : pendingAlerts.entrySet()) {
                definedAlerts.addAll(entry.getValue());
            }
            // cleared now, so that rows changed while the save runs stay pending
            pendingAlerts.clear();
            if (!definedAlerts.isEmpty()) {
                // The success toast appears as soon as the task starts, before storing or
                // uploading has finished.
                AppUtils.showShortToast(R.string.alert_save_success, Gravity.CENTER);
                new SaveAlertsTask().execute(definedAlerts);
            }
        }
    }

    private class SaveAlertsTask extends AsyncTask<ArrayList<Alert>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(ArrayList<Alert>... lists) {
            // Only the first list passed to execute is used.
            ArrayList<Alert> alerts = lists[0];
            if (!alerts.isEmpty()) {
                // Store the alerts under the active watchlist
                Watchlist activeWatchlist = WatchlistManager.getInstance().getCurrentSelectedWatchlist();
                WatchlistManager.getInstance().addAlerts(activeWatchlist.getId(), alerts);
            }
            // An empty list skips storing and uploads nothing, since the loop has no alerts.
            uploadAlerts(alerts);
            return true;
        }
    }

    public void uploadAlerts(ArrayList<Alert> alerts) {
        for (Alert alert : alerts) {
            // The tag stays null when the ticker is not among the current quotes, and updateAlert
            // is still called with that null tag.
            int index = stocks.indexOf(new Stock(alert.getTicker()));
            String tag = null;
            if (index != -1) {
                tag = StockUtils.getYahooSymbol(stocks.get(index));
            }
            Log.d("dev_save", "saved alert ticker = " + alert.getTicker() + ", watchlist = " + alert.getWatchlistId() + " alert = " + alert);
            AlertAPIImpl.getInstance().updateAlert(alert, tag);
        }
    }

    public void setAlertsListener(MainActivity.AlertsChangeHandler listener) {
        alertsListener = listener;
    }

    /**
     * Copies the elements so later changes to the caller's list do not reach this fragment, then
     * rebuilds page data and refreshes the shown page.
     */
    public void setStocks(List<Stock> l) {
        stocks.clear();
        stocks.addAll(l);

        updatePages();
        refreshCurrentPage();
    }

    public void updatePages(){
        // Expects WatchlistManager to have a selected watchlist.
        String watchlistId = WatchlistManager.getInstance().getCurrentSelectedWatchlist().getId();
        List<String> watchlistTickers = WatchlistManager.getInstance().getWatchlistStocks(watchlistId);
        sortByWatchlistOrder(watchlistTickers, stocks);
        HashMap<String, Double> priceMap = getPriceMap(stocks);
        HashMap<String, ArrayList<Alert>> watchlistAlerts = WatchlistManager.getInstance().getAlertsByStock(watchlistId);
        ArrayList<String> nonPremiumTickers = getNonStandardTickers(stocks);

        // alertTypes is only set in onCreateView, together with pagerAdapter, so this check keeps
        // page updates from running before the pager exists.
        if(alertTypes!=null){
            for (int i = 0; i < alertTypes.size(); i++){
                AlertListFragment listFragment = pagerAdapter.getFragment(i);
                if(listFragment != null){
                    // Every available page receives the same flagged tickers, prices and alerts
                    // map.
                    listFragment.updateAlerts(nonPremiumTickers, priceMap, watchlistAlerts);
                }
            }
        }
    }

    /**
     * Shows the help text for the metric whose tab is selected, in a plain dialog without buttons.
     */
    public void showInfoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getInfoMessage());
        builder.create().show();
    }
}
