/*
 * Shows one list of alerts for a single StockMetric, which newInstance stores in the arguments and
 * onCreate uses to build the WatchlistAlertAdapter. Callers push fresh data with updateAlerts. It
 * reads the current watchlist from WatchlistManager and hands everything to the adapter, but only
 * marks the data pending. A later notifyDataIfPending call then refreshes the list once. The
 * listener must be set before updateAlerts, since it is handed to the adapter there.
 */
package com.dorrito.stockapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.ListDividerDecoration;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.adapter.WatchlistAlertAdapter;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.sorting.StockMetric;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertListFragment extends Fragment{

    private WatchlistAlertAdapter adapter;
    private RecyclerView recyclerView;
    private StockMetric alertType;
    AlertListListener listener;
    private boolean dataPending;

    public static AlertListFragment newInstance(StockMetric type) {
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putSerializable("AlertType", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws at most once per batch of updates: the flag set by updateAlerts is cleared here, so
     * repeated calls without new data do nothing.
     */
    public void notifyDataIfPending() {
        if (dataPending) {
            adapter.notifyDataSetChanged();
            dataPending = false;
            Log.d("dev_notify", "notify data set called for " + adapter.alertType);
        }
    }

    /**
     * Requires onCreate to have run with arguments, since the adapter only exists then; the change
     * is not drawn until notifyDataIfPending is called.
     */
    public void updateAlerts(List<String> unsupportedSymbols,
            Map<String, Double> stockValueMap,
            Map<String, ArrayList<Alert>> allAlerts) {
        String currentWatchlistId = WatchlistManager.getInstance().getCurrentSelectedWatchlist().getId();
        List<String> currentWatchlist = WatchlistManager.getInstance().getWatchlistStocks(currentWatchlistId);
        adapter.setActionListener(listener);
        adapter.updateData(currentWatchlistId, currentWatchlist, unsupportedSymbols, stockValueMap, allAlerts);
        dataPending = true;
    }

    public void setListener(AlertListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no adapter is created, leaving updateAlerts and notifyDataIfPending
        // without one to work on.
        if (getArguments() != null) {
            alertType = (StockMetric) getArguments().getSerializable("AlertType");
            adapter = new WatchlistAlertAdapter(alertType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_alert, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attaches the adapter instance built in onCreate, so the same adapter is reused when the
        // view is recreated.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        setHasOptionsMenu(true);
        return rootView;
    }

    public interface AlertListListener {
        void onAlertSelected(Alert alert);

        void onAddAlertClicked();
    }
}
