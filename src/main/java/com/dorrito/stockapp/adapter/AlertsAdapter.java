/*
 * Shows a list of Alert rows, with one placeholder row when the list is empty, and opens an
 * AddAlertPopup for the tapped alert. The constructor and updateData copy the alerts and the
 * ticker-to-Stock map, so later edits to the caller's collections are only seen after updateData.
 * getItemCount, getItemViewType and onCreateViewHolder work together: an empty list reports one
 * item of type 0, which inflates the empty layout, and onBindViewHolder leaves that row untouched.
 */
package com.dorrito.stockapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.alertpopup.AddAlertPopup;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

    private List<Alert> alerts;
    /**
     * Maps a ticker to its loaded Stock; it is read only on a row click, to give the popup data
     * already fetched for that ticker.
     */
    private Map<String, Stock> stocksByTicker = new HashMap<>();
    private final List<Alert> selectedItems = new ArrayList<>();

    public class AlertViewHolder extends RecyclerView.ViewHolder {

        private TextView alertTicker;
        private TextView alertType;
        private TextView alertDesc;
        private ImageView arrowImageView;

        public AlertViewHolder(View itemView) {
            super(itemView);
            alertTicker = itemView.findViewById(R.id.alert_ticker);
            alertType = itemView.findViewById(R.id.alert_type);
            alertDesc = itemView.findViewById(R.id.alertDesc);
            arrowImageView = itemView.findViewById(R.id.arrow_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Skips clicks on the placeholder row, where the list is empty, clicks
                    // made after the list shrank, and rows without a position while it changes.
                    if (position >= 0 && position < alerts.size()) {
                        Alert alert = alerts.get(position);
                        Stock stock = stocksByTicker.get(alert.getTicker());

                        AddAlertPopup addAlertPopup = new AddAlertPopup();
                        // The default is a new YahooAPIStock built from the ticker alone; it is
                        // replaced when the map holds a YahooAPIStock for that ticker, and kept
                        // when the entry is missing or is another Stock type.
                        YahooAPIStock stockToUse = new YahooAPIStock(alert.getTicker());
                        if (stock instanceof YahooAPIStock) {
                            stockToUse = (YahooAPIStock) stock;
                        }
                        // Gathers the alerts already set on this ticker in the alert's watchlist;
                        // when there are none, the popup gets an empty list rather than null.
                        ArrayList<Alert> listAlerts =
                                WatchlistManager.getInstance().getAlertsByStock(alert.getWatchlistId()).get(alert.getTicker());
                        if (listAlerts == null) {
                            listAlerts = new ArrayList<>();
                        }
                        addAlertPopup.showAlertPopup(itemView.getContext(), alert.getWatchlistId(),
                                stockToUse, listAlerts, alert.getAlertCategory());
                    }
                }
            });
        }
    }

    public AlertsAdapter(List<Alert> alerts, Map<String, Stock> stocksByTicker) {
        this.alerts = new ArrayList<>(alerts);
        this.stocksByTicker = new HashMap<>(stocksByTicker);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder viewHolder, int position) {
        // In an empty list the only item is the placeholder at position 0, so this guard skips it
        // instead of reading alerts.get(0).
        if (!alerts.isEmpty()) {
            Alert alert = alerts.get(position);
            viewHolder.alertTicker.setText(viewHolder.itemView.getContext().getString(R.string.alert_notif_title,
                    alert.getTicker()));
            viewHolder.alertType.setText(alert.getAlertCategory().toString() + " alert");
            viewHolder.alertDesc.setText(viewHolder.itemView.getContext().getString(R.string.alert_notif_desc,
                    alert.getAlertMessage()));
            if (alert.isPositive()) {
                viewHolder.arrowImageView.setImageResource(R.drawable.ic_up_arrow_4);
            } else {
                viewHolder.arrowImageView.setImageResource(R.drawable.ic_down_arrow_4);
            }
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0, reported only for an empty list, gets the empty layout, and type 1 gets the
        // normal alert row. Both use AlertViewHolder, so the position check in its click listener
        // is what keeps the placeholder inert.
        if (viewType != 1) {
            View itemViewEmpty = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.notification_empty_item, viewGroup, false);
            return new AlertViewHolder(itemViewEmpty);
        }
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.notification_item, viewGroup, false);
        return new AlertViewHolder(itemView);
    }

    public void updateData(List<Alert> alerts, Map<String, Stock> stocksByTicker) {
        this.alerts = new ArrayList<>(alerts);
        this.stocksByTicker = new HashMap<>(stocksByTicker);
        // A full refresh is needed because the rows can switch between placeholder and real rows.
        // For example, going from 3 alerts to 0 turns 3 rows of type 1 into 1 row of type 0.
        notifyDataSetChanged();
    }

    public List<Alert> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row, the placeholder.
        return alerts == null || alerts.isEmpty() ? 1 : alerts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return alerts != null && alerts.isEmpty() ? 0 : 1;
    }
}
