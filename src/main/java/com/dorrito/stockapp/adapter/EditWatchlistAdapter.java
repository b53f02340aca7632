/*
 * Backs an editable list of watchlist tickers that can be swiped away, deleted with a per-row
 * button, or dragged into a new order. TouchActionListener callbacks arrive in onSwiped, onMove
 * and onMoved. Removals and moves edit the adapter's own copy of the tickers, which callers read
 * back through getItems. A move is applied only when sortDisabled is false and the user has the
 * premium purchase; otherwise onMoved shows a rate-limited toast.
 */
package com.dorrito.stockapp.adapter;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.common.BaseViewHolder;
import com.dorrito.stockapp.sorting.SortCriteria;
import com.dorrito.stockapp.touch.ItemStateListener;
import com.dorrito.stockapp.touch.TouchActionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class EditWatchlistAdapter extends RecyclerView.Adapter<BaseViewHolder> implements
                                                                         TouchActionListener {

    private List<String> items;
    private HashMap<String, String> names;
    private String highlightedTicker;
    /**
     * Holds the value SortCriteria.isSortEnabled() returned when the constructor ran; while it is
     * true, onMove leaves the list unchanged and onMoved shows why.
     */
    private boolean sortDisabled;
    /**
     * Seconds since the epoch when the last toast was shown. It starts at 0, so the first refused
     * drag always shows one.
     */
    private long lastToastTime;

    public EditWatchlistAdapter(List<String> tickers, HashMap<String, String> symbolNames, int selectedTickerIndex) {
        this.items = new ArrayList<>(tickers);
        this.names = new HashMap<>(symbolNames);
        sortDisabled = SortCriteria.isSortEnabled();
        // highlightedTicker stays null when the list is empty or the index is past its end, so no
        // row is highlighted.
        if (!tickers.isEmpty() && selectedTickerIndex < tickers.size()) {
            highlightedTicker = tickers.get(selectedTickerIndex);
        }
    }

    private void removeItemAt(int position) {
        // Ignores out-of-range positions, including the -1 that getAdapterPosition returns for a
        // row that is no longer in the adapter.
        if (position >=0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public List<String> getItems() {
        // Returns the live list rather than a copy, so it reflects every swipe, delete and move
        // made so far.
        return items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) { viewHolder.bind(position); }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_watchlist_item, viewGroup, false);
        return new EditWatchlistViewHolder(itemView);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Runs after a drag, and shows a message only when onMove refused to reorder. The premium
        // check comes first, so a user without the purchase sees the premium message whatever the
        // sort setting is.
        if (sortDisabled || !BillingManager.getInstance().hasMonthlyOrPremium1()) {
            long currentTime = new Date().getTime() / 1000;
            // Allows at most one toast every five seconds: after a toast at 100 s, a drag at 104 s
            // stays silent and one at 106 s shows another.
            if ((currentTime - lastToastTime) > 5) {
                if (!BillingManager.getInstance().hasMonthlyOrPremium1()) {
                    Toast.makeText(StockAppApplication.getContext(), R.string.premium_sort_error_msg,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(StockAppApplication.getContext(), R.string.disable_sort_to_order_msg,
                            Toast.LENGTH_LONG).show();
                }
                lastToastTime = currentTime;
            }
        }
    }

    @Override
    public void onSwiped(int position) {
        removeItemAt(position);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Reorders by taking the ticker out and inserting it at the target index. For example,
        // moving index 0 to 2 in [A, B, C] gives [B, C, A].
        if (!sortDisabled && BillingManager.getInstance().hasMonthlyOrPremium1()) {
            String name = items.remove(fromPosition);
            items.add(toPosition, name);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EditWatchlistViewHolder extends BaseViewHolder implements ItemStateListener {
        TextView tickerView;
        TextView fullNameView;
        ImageView deleteView;
        LinearLayout container;

        public EditWatchlistViewHolder(View itemView) {
            super(itemView);
            tickerView = itemView.findViewById(R.id.ticker);
            fullNameView = itemView.findViewById(R.id.tickerFullName);
            deleteView = itemView.findViewById(R.id.delete);
            container = itemView.findViewById(R.id.container);
        }

        @Override
        protected void clearContent() {
            tickerView.setText("");
            fullNameView.setText("");
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            final String ticker = items.get(position);
            String fullName = names.get(ticker);
            String tickerText = ticker;
            if(ticker.contains(".")) {// show only the part before the first dot
                // Pattern.quote is needed because split takes a regular expression, where a bare
                // "." matches every character and leaves no pieces. With the quote, "ABC.L" gives
                // "ABC".
                String split[] = ticker.split(Pattern.quote("."));
                tickerText = split[0];
            }
            tickerView.setText(tickerText);
            fullNameView.setText(fullName);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls getAdapterPosition() when clicked instead of using the position captured at bind, which
                    // earlier removals can leave stale.
                    removeItemAt(getAdapterPosition());
                }
            });
            highlightRow(position, container);
        }

        private void highlightRow(final int position, final LinearLayout row) {
            String ticker = items.get(position);
            // A null highlightedTicker matches no ticker, because equalsIgnoreCase returns false
            // for null.
            if (ticker.equalsIgnoreCase(highlightedTicker)) {
                ValueAnimator colorAnimation = ValueAnimator.ofArgb(
                        ContextCompat.getColor(row.getContext(), R.color.lightGrey),
                        ContextCompat.getColor(row.getContext(), R.color.white));

                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        //if new view binded to this position then skip
                        if (position == getAdapterPosition()) {
                            row.setBackgroundColor(((Integer) animation.getAnimatedValue()));
                        }
                    }
                });
                colorAnimation.setDuration(1000);
                colorAnimation.start();
            } else {
                // Rows that are not highlighted are set to white explicitly, because a recycled
                // row may still carry a colour from an earlier animation.
                row.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onItemSelected() {
            // Colour 0 is fully transparent.
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
