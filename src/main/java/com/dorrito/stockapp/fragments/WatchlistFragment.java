/*
 * Shows the stocks of one watchlist, passed in through newInstance, in a pull-to-refresh list, and
 * locks rows beyond the free limit for non-paying users. refreshStocks asks an AlertRefresher to
 * refresh the watchlist. Results come back as a local broadcast to stockReceiver, which is
 * registered only between onResume and onPause. It rebuilds the stocks list in watchlist order,
 * then sorts and shows it. The stocks and previousStocks lists are handed to the adapter and only
 * ever refilled in place. Taps open the add-alert popup unless the row is locked, and long presses
 * open the watchlist editor.
 */
package com.dorrito.stockapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrito.stockapp.AlertRefresher;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.ListDividerDecoration;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.activities.EditWatchlistActivity;
import com.dorrito.stockapp.adapter.WatchlistAdapter;
import com.dorrito.stockapp.alertpopup.AddAlertPopup;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.sorting.SortCriteria;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WatchlistFragment extends Fragment implements WatchlistAdapter.WatchlistActionListener {

    private LinearLayoutManager layoutManager;
    private Watchlist watchlist;
    /**
     * Snapshot of the previously shown stocks, taken just before each non-empty update and passed
     * to the adapter alongside stocks.
     */
    private List<Stock> previousStocks = new ArrayList<>();
    private List<Stock> stocks = new ArrayList<>();
    private WatchlistAdapter adapter;
    private SwipeRefreshLayout swipeLayout;

    private AlertRefresher stockFetcher;

    // on select watchlist
    private WatchlistSelectionListener selectionListener;

    /**
     * Last applied sort: loaded from preferences in onCreateView and read by applySort to decide
     * whether leaving a real sort needs the watchlist order restored.
     */
    private SortCriteria sortType;

    /**
     * Kept here because setEmptyViewClickListener may be called before onCreateView has created
     * the adapter.
     */
    private WatchlistAdapter.EmptyViewClickListener emptyViewClickListener;

    /**
     * While filtering, a row counts as free when fewer than 10 stocks are displayed or when its
     * stock is among the first 10 displayed; e.g. with 15 displayed, a stock at displayed index 12
     * is beyond the limit. Unfiltered, the position is compared with getFreeStockLimit, so on a
     * free first watchlist positions 0 to 9 are free and 10 onward are not.
     */
    private boolean isBeyondFreeLimit(int position) {
        if (adapter.isFiltering()) {
            List<Stock> list = adapter.getDisplayedStocks();
            if (list.size() < 10) return false;
            // any one of the free stock is equal to the current selected stock
            Stock currentStock = stocks.get(position);
            for (int i = 0; i < 10; i++) {
                if (list.get(i).equals(currentStock)) return false;
            }
            return true;
        }
        else return position >= getFreeStockLimit();
    }

    public static WatchlistFragment newInstance(final Watchlist watchlist) {
        WatchlistFragment fragment = new WatchlistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("watchlist", watchlist);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Paying users never see a locked row; free users are locked exactly where isBeyondFreeLimit
     * says so.
     */
    private boolean isLocked(int position) {
        return !BillingManager.getInstance().hasMonthlyOrPremium() && isBeyondFreeLimit(position);
    }

    @Override
    public void onSingleTap(int position) {
        if (!isLocked(position)) {
            AddAlertPopup addAlertPopup = new AddAlertPopup();
            YahooAPIStock stock = (YahooAPIStock) adapter.getStock(position);
            // Alerts are looked up by ticker for this watchlist; a stock with none gets an empty
            // list, so the popup always receives one.
            ArrayList<Alert> currentAlerts = WatchlistManager.getInstance().getAlertsByStock(watchlist.getId()).get(stock.getTicker());
            if (currentAlerts == null) currentAlerts = new ArrayList<>();
            addAlertPopup.showAddPriceAlert(getActivity(), watchlist.getId(), stock, currentAlerts);
        } else showLimitMessage(position);
    }

    private void showLimitMessage(int position) {
        // A non-first watchlist gets the no-alerts message regardless of position; otherwise the
        // over-10 message shows only when the row is actually locked.
        if (!WatchlistManager.getInstance().isFirstWatchlistSelected()) {
            AppUtils.showShortToast(R.string.premium_msg_no_alert_watchlist, Gravity.CENTER);
            Analytics.logClick("premium_watchlist_msg_shown");
        } else if (!BillingManager.getInstance().hasMonthlyOrPremium() && isBeyondFreeLimit(position)) {
            AppUtils.showBottomToast(R.string.premium_msg_more_than_10_alert);
            Analytics.logClick("premium_max_alert_msg_shown");
        }
    }

    @Override
    public void onDoubleTap(int position) {
        //ignore
    }

    @Override
    public void onItemLongClick(final int position) {
        // Hands openEditWatchlist to AppExecutors with zero delay instead of running it inside the
        // long-click callback.
        AppExecutors.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                openEditWatchlist(position);
            }
        }, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are not handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stockReceiver);
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stockReceiver,
                new IntentFilter("com.robin.stockapp.stock_data_refresh_action"));
        super.onResume();
        // Every resume asks for fresh data; the answer arrives through stockReceiver, which is
        // registered just above.
        refreshStocks();
        Log.d("dev_refresh", "refresh called single");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.watchlist = (Watchlist) getArguments().getSerializable("watchlist");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("dev_fragment", "onCreateView called for " + watchlist.getName());
        View rootView = inflater.inflate(
                R.layout.fragment_watchlist, container, false);


        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);


        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // Both lists are shared by reference; the fragment never reassigns them, only clears and
        // refills them.
        adapter = new WatchlistAdapter(this.stocks, this.previousStocks);
        adapter.setWatchlistId(watchlist.getId());
        adapter.setWatchlistListener(this);
        adapter.setEmptyViewClickListener(emptyViewClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        stockFetcher = new AlertRefresher();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only allow pull-to-refresh while the list is scrolled to the top
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0)
                        ? 0 : recyclerView.getChildAt(0).getTop();
                // A top of 0 or more means the first child is fully in view; an empty list also
                // counts as being at the top.
                setRefreshEnabled(topRowVerticalPosition >= 0);
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStocks();
            }
        });
        // Must be set before the first broadcast arrives, since stockReceiver passes it to
        // applySort.
        sortType = SortCriteria.loadFromPrefs();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Handler for received stock data broadcasts
    private BroadcastReceiver stockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String watchlistId;
            Bundle bundle = intent.getBundleExtra("com.robin.stockapp.stock_data_bundle");
            if (bundle != null) {
                HashMap<String, Stock> stockMap = (HashMap<String, Stock>)
                        bundle.getSerializable("com.robin.stockapp.stock_map_bundle");
                List<String> tickers = WatchlistManager.getInstance().getWatchlistStocks(WatchlistFragment.this.watchlist.getId());
                // For a single-watchlist refresh, results for another watchlist are ignored;
                // broadcasts without the flag are applied here whatever watchlist they came from.
                if (bundle.getBoolean("com.robin.stockapp.stock_data_single_watch_list_queried_boolean")) {
                    watchlistId = bundle.getString("com.robin.stockapp.stock_data_watchlistId");
                    if (!WatchlistFragment.this.watchlist.getId().equalsIgnoreCase(watchlistId)) {
                        return;
                    }
                }
                if (tickers == null || tickers.isEmpty()) return;
                // An empty map keeps the old snapshot, so previousStocks still holds the last real
                // data while every row becomes a placeholder.
                if (!stockMap.isEmpty()) {
                    previousStocks.clear();
                     previousStocks.addAll(WatchlistFragment.this.stocks);
                 }
                WatchlistFragment.this.stocks.clear();
                // Rebuilds in the watchlist's own ticker order, and a ticker missing from the map
                // gets a bare Stock, so the list length always matches the watchlist. For example,
                // tickers A, B and C with data only for A and C yield A, a placeholder B, then C.
                for (String stockKey : tickers) {
                    Stock s = stockMap.get(stockKey);
                    if (s != null) {
                        WatchlistFragment.this.stocks.add(s);
                     } else {
                        WatchlistFragment.this.stocks.add(new Stock(stockKey));
                     }
                }
                Log.d("dev_watch", "updated frag = " + this + " watchlist name = " + WatchlistFragment.this.watchlist.getName() + "current "
                        + "stock size " + WatchlistFragment.this.stocks.size());

                swipeLayout.setRefreshing(false);
                // While filtering, applySort does not notify; instead the filtered view is rebuilt
                // from the new stocks.
                applySort(sortType, !adapter.isFiltering());
                if (adapter.isFiltering()) adapter.setDisplayedStocks(WatchlistFragment.this.stocks);
                if (selectionListener != null) selectionListener.onWatchlistSelected(WatchlistFragment.this.watchlist);
            }
        }
    };

    public void addStock(String symbol) {
        // The duplicate check relies on Stock equality against a Stock built from just the symbol.
        if (stocks.contains(new Stock(symbol))) {
            // split takes a regex, so the dot is quoted; for a symbol like ABC.L the message shows
            // ABC.
            String name = symbol.split(java.util.regex.Pattern.quote("."))[0];
            Toast.makeText(getContext(),
                    getString(R.string.stock_already_exists_error, name),
                    Toast.LENGTH_SHORT).show();
        } else {
            Analytics.logClick("stock_added");
            WatchlistManager.getInstance().addStockToWatchlist(watchlist.getId(), symbol);
            // The list itself is rebuilt by refreshStocks, not edited here.
            refreshStocks();
        }
    }

    public void openEditWatchlist(int position) {
        if (!StockAppApplication.isNetworkAvailable()) {
            AppUtils.showShortToast(R.string.no_internet_msg_for_edit_watchlist, Gravity.CENTER);
            return;
        }
        List<Stock> launchList = stocks;
        int launchIndex = position;
        if (adapter.isFiltering()) {
            launchList = adapter.getDisplayedStocks();
            // Filtered positions are mapped into the displayed list through the stock at that
            // position in stocks; an out-of-range position opens at index 0.
            launchIndex = position < stocks.size() ? adapter.indexOfStock(stocks.get(position)) : 0;
        }
        Intent intent = EditWatchlistActivity.createIntent(getActivity(), watchlist, launchList, launchIndex);
        startActivity(intent);
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    /**
     * Free users get 10 stocks on the first watchlist and 0 elsewhere; paying users get the whole
     * list, so no valid position reaches the limit.
     */
    public int getFreeStockLimit() {
        boolean can_add_more_stocks = !BillingManager.getInstance().hasMonthlyOrPremium();
        if (can_add_more_stocks) {
            return WatchlistManager.getInstance().isFirstWatchlistSelected() ? 10 : 0;
        } else {
            return stocks.size();
        }
    }

    public WatchlistAdapter getAdapter() {
        return adapter;
    }

    public void refreshStocks() {
        Log.d("dev_refresh1", "refresh called for " + this.watchlist.getName());
        List<String> tickers = WatchlistManager.getInstance().getWatchlistStocks(this.watchlist.getId());
        // A refresh runs only when online with at least one ticker; the spinner then stays on
        // until stockReceiver turns it off.
        if (StockAppApplication.isNetworkAvailable() && !tickers.isEmpty()) {
            swipeLayout.setRefreshing(true);
            stockFetcher.refreshWatchlist(this.watchlist.getId());
        } else {
            swipeLayout.setRefreshing(false);

            // Offline or with no tickers, the list is emptied rather than left stale, and the
            // filtered view is reset to match.
            this.stocks.clear();
            if (adapter.isFiltering()) adapter.setDisplayedStocks(stocks);
            adapter.notifyDataSetChanged();
        }
    }

    public void setEmptyViewClickListener(WatchlistAdapter.EmptyViewClickListener emptyViewClickListener) {
        this.emptyViewClickListener = emptyViewClickListener;
        if (adapter != null) adapter.setEmptyViewClickListener(emptyViewClickListener);
    }

    public void setSelectionListener(WatchlistSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void sortBy(SortCriteria criteria) {
        applySort(criteria, true);
    }

    /**
     * Sorts stocks in place and records criteria as the new sortType; update controls whether the
     * adapter is told to redraw.
     */
    public void applySort(SortCriteria criteria, boolean update) {
        switch (criteria) {
            case ByPrice:
                Collections.sort(stocks, new Comparator<Stock>() {
                    @Override
                    public int compare(Stock l, Stock r) {
                        int price1 = 0, price2 = 0;
                        // Prices are compared as truncated whole hundredths, so 12.349 becomes
                        // 1234 and prices within the same cent tie; a stock that is not a
                        // YahooAPIStock counts as 0.
                        if (l instanceof YahooAPIStock) price1 = (int) (((YahooAPIStock)l).getLastTradePrice() * 100.0);
                        if (r instanceof YahooAPIStock) price2 = (int) (((YahooAPIStock)r).getLastTradePrice() * 100.0);
                        int result = price1 - price2;
                        return criteria.isAscending() ? result : -result;
                    }
                });
                break;
            case ByPercentage:
                Collections.sort(stocks, new Comparator<Stock>() {
                    @Override
                    public int compare(Stock l, Stock r) {
                        int price1 = 0, price2 = 0;
                        // Uses the same truncated-hundredths scheme as the price sort, applied to
                        // the change percent.
                        if (l instanceof YahooAPIStock) price1 = (int) (((YahooAPIStock)l).getChangePercent() * 100.0);
                        if (r instanceof YahooAPIStock) price2 = (int) (((YahooAPIStock)r).getChangePercent() * 100.0);
                        int result = price1 - price2;
                        return criteria.isAscending() ? result : -result;
                    }
                });
                break;
            case ByName:
                Collections.sort(stocks, new Comparator<Stock>() {
                    @Override
                    public int compare(Stock l, Stock r) {
                        int result = l.getTicker().compareTo(r.getTicker());
                        return criteria.isAscending() ? result : -result;
                    }
                });
                break;
            case NoSort:
            case Disabled:
                // Restore the watchlist's own order when switching away from a real sort
                if (!sortType.equals(SortCriteria.NoSort) && !sortType.equals(SortCriteria.Disabled)) {
                    final List<String> tickers = WatchlistManager.getInstance().getWatchlistStocks(this.watchlist.getId());
                    Collections.sort(stocks, new Comparator<Stock>() {
                        @Override
                        public int compare(Stock l, Stock r) {
                            return tickers.indexOf(l.getTicker())-tickers.indexOf(r.getTicker());
                        }
                    });
                }
                break;
            default:
                break;
        }

        sortType = criteria;
        if (update) adapter.notifyDataSetChanged();
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeLayout.setEnabled(enabled);
    }

    public interface WatchlistSelectionListener {
        void onWatchlistSelected(Watchlist watchlist);
    }

    /**
     * Also updates the adapter's id when the view already exists; before onCreateView, the adapter
     * picks the id up from this field.
     */
    public void setWatchlist(Watchlist watchlist) {
        this.watchlist = watchlist;
        if (adapter != null) adapter.setWatchlistId(watchlist.getId());
    }
}
