package com.dorrito.stockapp.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.common.BaseViewHolder;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;
import com.dorrito.stockapp.touch.ItemStateListener;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

public class WatchlistAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements Filterable {
    private static final int ITEM_VIEW_TYPE_EMPTY = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    // Data source.
    private List<Stock> stocks;
    // Copy of the stocks kept while searching
    private List<Stock> displayedStocks;
    private WatchlistActionListener watchlistListener;
    private EmptyViewClickListener emptyViewClickListener;
    // Stocks from the previous update, used to animate price changes
    private List<Stock> previousStocks;
    private String watchlistId;

    private boolean isFiltering;

    public WatchlistAdapter(List<Stock> stocks, List<Stock> oldStocks) {
        this.stocks = stocks;
        this.previousStocks = oldStocks;
    }
    // Mini-View Holder that represents a single View in our list
    public class WatchlistItemHolder extends BaseViewHolder
            implements ItemStateListener {
        TextView ticker;
        TextView marketState;
        TextView fullName;
        TextView price;
        TextView change;
        TextView changePercentage;
        LinearLayout container;

        // @representationView the single View representation of list item
        public WatchlistItemHolder(View representationView) {
            super(representationView);
            this.ticker = representationView.findViewById(R.id.ticker);
            this.marketState = representationView.findViewById(R.id.market_state);
            this.container = representationView.findViewById(R.id.container);
            this.fullName = representationView.findViewById(R.id.tickerFullName);
            this.price = representationView.findViewById(R.id.price);
            this.change = representationView.findViewById(R.id.change);
            this.changePercentage = representationView.findViewById(R.id.change_percentage);
        }

        private void blinkBackground(final int position, final LinearLayout background, Stock.AlertsInfo alertsInfo) {
            if (alertsInfo != null && alertsInfo.isAnyAlertTriggered()) {
                int colorFrom, colorTo;
                if (alertsInfo.isTriggeredAlertPositive()) {
                    colorFrom = ContextCompat.getColor(background.getContext(), R.color.blink_green);
                    colorTo = ContextCompat.getColor(background.getContext(), R.color.blink_green_light);
                } else {
                    colorFrom = ContextCompat.getColor(background.getContext(), R.color.blink_red);
                    colorTo = ContextCompat.getColor(background.getContext(), R.color.blink_red_light);
                }
                // perform a background blink
                ValueAnimator colorAnimation = ValueAnimator.ofArgb(colorFrom, colorTo);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (position == getAdapterPosition()) {
                            background.setBackgroundColor((Integer) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.setDuration(500);
                colorAnimation.start();
            } else {
                background.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        protected void clearContent() {
            ticker.setText("");
            fullName.setText("");
            price.setText("");
            change.setText("");
            changePercentage.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            // Get the data model based on position
            Stock stock = stocks.get(position);
            if (!(stock instanceof YahooAPIStock)) {
                // only the ticker is known for other stocks
                ticker.setText(AppUtils.formatTicker(stock.getTicker()));
                return;
            }

            YahooAPIStock yahooStock = (YahooAPIStock) stock;

            // Set item views based on your views and data model
            Context context = itemView.getContext();
            String stockTicker = yahooStock.getTicker();
            ticker.setText(AppUtils.formatTicker(stockTicker));
            fullName.setText(yahooStock.getStockName());
            price.setText(String.valueOf(yahooStock.getLastTradePrice()));
            change.setText(String.valueOf(yahooStock.getChange()));

            price.setText(AppUtils.formatPrice(yahooStock.getLastTradePrice()));
            change.setText(AppUtils.formatChange(yahooStock.getChange()));
            changePercentage.setText(AppUtils.formatChange(yahooStock.getChangePercent()) + "%");

            if (yahooStock.getChange() > 0.0) {
                // set change to green color
                change.setTextColor(ContextCompat.getColor(context, R.color.price_green));
                changePercentage.setTextColor(ContextCompat.getColor(context, R.color.price_green));
            } else if (yahooStock.getChange() < 0.0) {
                // set chnage to red color
                change.setTextColor(ContextCompat.getColor(context, R.color.price_red));
                changePercentage.setTextColor(ContextCompat.getColor(context, R.color.price_red));
            } else {
                // set change to black
                change.setTextColor(ContextCompat.getColor(context, R.color.stock_desc_black));
                changePercentage.setTextColor(ContextCompat.getColor(context, R.color.stock_desc_black));
            }

            // show price fields
            price.setVisibility(View.VISIBLE);
            change.setVisibility(View.VISIBLE);
            changePercentage.setVisibility(View.VISIBLE);

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    watchlistListener.onItemLongClick(position);
                    return false;
                }
            });

            // set price color appropriately
            animatePriceChange(price, position);

            // blink if alert triggered
            Stock.AlertsInfo alertsInfo = stock.getAlertsInfo(watchlistId);
            blinkBackground(position, container, alertsInfo);

            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("watchlist_event", "double tap coming");
                    watchlistListener.onDoubleTap(position);
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    Log.d("watchlist_event", "single tap coming");
                    watchlistListener.onSingleTap(position);
                    return false;
                }
            });

            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            if (AppUtils.getExtendedHoursEnabled() && AppUtils.isExtendedHoursStock(yahooStock)) {
                marketState.setVisibility(View.VISIBLE);
                if (AppUtils.isPreMarket(yahooStock)) {
                    marketState.setText(R.string.pre_market);
                } else if (AppUtils.isPostMarket(yahooStock)) {
                    marketState.setText(R.string.post_market);
                }
            } else
                marketState.setVisibility(View.GONE);
        }


        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * display correct info to the empty view. This view can be either no-stocks
     * view or no-internet view
     *
     * @param viewHolder reference to the viewholder needed to be manipulated.
     */
    private void updateEmptyView(EmptyViewHolder viewHolder) {
        if (!StockAppApplication.isNetworkAvailable()) {
            // no internet, show no-internet info
            viewHolder.emptyImage.setVisibility(View.GONE);
            viewHolder.noInternetImage.setVisibility(View.VISIBLE);
            viewHolder.heading.setVisibility(View.VISIBLE);
            viewHolder.message.setVisibility(View.VISIBLE);

            viewHolder.heading.setText(R.string.no_internet_heading);
            viewHolder.message.setText(R.string.no_internet_msg);
        } else {
            // restore to normal
            viewHolder.heading.setVisibility(View.VISIBLE);
            viewHolder.message.setVisibility(View.GONE);
            viewHolder.heading.setText(R.string.add_stock);
            viewHolder.emptyImage.setVisibility(View.VISIBLE);
            viewHolder.noInternetImage.setVisibility(View.GONE);
        }
    }

    // Mini-View Holder that represents a single View in our list
    public class EmptyViewHolder extends BaseViewHolder {

        TextView heading;
        TextView message;
        ImageView emptyImage;
        ImageView noInternetImage;

        // @param representationView the single View representation of list item
        public EmptyViewHolder(View representationView) {
            super(representationView);
            this.heading = representationView.findViewById(R.id.empty_view_heading);
            this.message = representationView.findViewById(R.id.empty_view_msg);
            this.emptyImage = representationView.findViewById(R.id.empty_watchlist_imageview);
            this.noInternetImage = representationView.findViewById(R.id.no_internet_connection_imageView);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyViewClickListener != null) {
                        emptyViewClickListener.onEmptyViewClick();
                    }
                }
            };

            emptyImage.setOnClickListener(onClickListener);
            this.heading.setOnClickListener(onClickListener);
        }

        @Override
        protected void clearContent() {
            // nothing to do here
        }

        @Override
        public void bind(int position) {
            updateEmptyView(this);
        }
    }

    /**
     * Animate the price text color from red or green back to black when the price
     * changed since the previous update.
     *
     * @param currentView The {@link TextView} component which need to animate
     * @param position    the position of stockEntry for which the view is animated.
     */
    private void animatePriceChange(TextView currentView, int position) {
        if (stocks.size() == previousStocks.size()) {
            if (stocks.get(position) instanceof YahooAPIStock && previousStocks.get(position) instanceof YahooAPIStock) {
                // animated price change color based on if going up, no change or moving down
                YahooAPIStock newStockData = (YahooAPIStock) stocks.get(position);
                YahooAPIStock previousStockData = (YahooAPIStock) previousStocks.get(position);

                double newPrice = newStockData.getLastTradePrice();
                double oldPrice = previousStockData.getLastTradePrice();
                if (oldPrice == newPrice) {
                    // nothing to animate here as there is no change
                    return;
                }
                int currentColor = Color.BLACK;
                int toColor;
                if (oldPrice > newPrice) {
                    // animate from red to black
                    toColor = Color.RED;
                } else {
                    // animate from green to black
                    toColor = Color.GREEN;
                }
                ObjectAnimator animator = ObjectAnimator.ofInt(currentView, "textColor", toColor, currentColor);
                animator.setDuration(1000);
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();
            }
        }
    }

    /**
     * Lets the host react to taps and long presses on a watchlist item.
     */
    public interface WatchlistActionListener {
        void onItemLongClick(int position);
        void onDoubleTap(int position);
        void onSingleTap(int position);
    }

    public Stock getStock(int position) {
        return stocks.get(position);
    }

    public List<Stock> getDisplayedStocks() {
        return displayedStocks;
    }

    public int indexOfStock(Stock s) {
        return displayedStocks == null ? 0 : displayedStocks.indexOf(s);
    }

    /**
     * Return if the adapter is in search state.
     *
     * @return true if in search state, false otherwise
     */
    public boolean isFiltering() {
        return isFiltering;
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClick();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    // Usually involves inflating a itemLayout from XML and returning the holder
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is the reference of the RecyclerView in which these ViewHolder are to be
        // applied. Necessary to get the context and then to pass on the parent
        // to LayoutInflater so that proper layout params are applied to the View.

        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            // that is stock view
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate individual item layout
            View itemView = inflater.inflate(R.layout.watchlist_item, parent, false);

            // Return a new WatchlistItemHolder if a normal item
            return new WatchlistItemHolder(itemView);
        }

        // Inflate the custom empty layout
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false));
    }

    public void setWatchlistListener(WatchlistActionListener v) {
        this.watchlistListener = v;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener v) {
        this.emptyViewClickListener = v;
    }

    /**
     * Enter or leave the search state. Entering copies the current stocks so that
     * filtering works on the copy; leaving restores the stocks from that copy and
     * drops it.
     *
     * @param flag if true clone stock data to referenced stocks, otherwise restore
     *             stocks from the referenced stocks and drop them
     */
    public void setFiltering(boolean flag) {
        this.isFiltering = flag;
        if (!flag) {
            if (displayedStocks != null) {
                stocks.clear();
                stocks.addAll(displayedStocks);
                displayedStocks = null;
            }
        }

        if (flag) {
            displayedStocks = new ArrayList<>(stocks);
        }
    }

    public void setDisplayedStocks(List<Stock> displayedStocks) {
        this.displayedStocks = new ArrayList<>(displayedStocks);
    }

    /**
     * Set the watchlist whose alerts and state this adapter shows.
     *
     * @param watchlistId id of the watchlist to be displayed
     */
    public void setWatchlistId(String watchlistId) {
        this.watchlistId = watchlistId;
    }

    @Override
    public int getItemCount() {
        if (stocks != null && stocks.size() > 0) {
            return stocks.size();
        } else {
            if (watchlistId == null || WatchlistManager.getInstance().isWatchlistEmpty(watchlistId)
                    || !StockAppApplication.isNetworkAvailable()) {
                // display the empty view
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults oResults = new Filter.FilterResults();
                final List<Stock> modelList = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    //No Filter Applied
                    oResults.count = displayedStocks.size();
                    oResults.values = displayedStocks;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < displayedStocks.size(); i++) {
                        Stock stock = displayedStocks.get(i);
                        if (stock instanceof YahooAPIStock) {
                            YahooAPIStock data = (YahooAPIStock) (stock);
                            String ticker = data.getTicker();
                            String fullName = data.getStockName();

                            if (ticker.toLowerCase().startsWith(constraint.toString())
                                    || fullName.toLowerCase().startsWith(constraint.toString())) {
                                modelList.add(displayedStocks.get(i));
                            }
                        }
                    }
                    oResults.count = modelList.size();
                    oResults.values = modelList;
                }
                return oResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          final FilterResults results) {
                stocks.clear();
                if (results.values != null) {
                    stocks.addAll((List<Stock>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }


    @Override
    public int getItemViewType(int position) {
        return stocks != null && !stocks.isEmpty() ? ITEM_VIEW_TYPE_ITEM : ITEM_VIEW_TYPE_EMPTY;
    }
}
