/*
 * Lists SearchAPIStock results as rows showing ticker, name, exchange and security type, and
 * reports the tapped row's stock to a SearchResultListener. The adapter keeps the caller's list
 * itself, not a copy, so changes the caller makes to that list appear here once the adapter is
 * notified.
 */
package com.dorrito.stockapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.stockapi.SearchAPIStock;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder> {

    public interface SearchResultListener {
        void onResultClick(SearchAPIStock stockObj);
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView symbolView;
        public TextView exchangeView;
        public TextView nameView;
        public TextView securityView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            symbolView = itemView.findViewById(R.id.symbol_textView);
            nameView = itemView.findViewById(R.id.symbol_name_textView);
            exchangeView = itemView.findViewById(R.id.exchange_textView);
            securityView = itemView.findViewById(R.id.security_textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the result reported matches the row's
                    // current place in the list, not the place it had when the holder was created.
                    Log.d("sam_search", "click is coming for" + results.get(getAdapterPosition()).getTicker());
                    listener.onResultClick(results.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Shared with the caller; getItemCount and binding read it directly.
     */
    private ArrayList<SearchAPIStock> results;
    private SearchResultListener listener;

    public SearchResultsAdapter(ArrayList<SearchAPIStock> searchResults,
                                SearchResultListener listener) {
        results = searchResults;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder viewHolder, int position) {
        // Every row fills all four text views, so a recycled holder never keeps text from an
        // earlier result.
        SearchAPIStock stockAPI = results.get(position);
        String symbol = stockAPI.getTicker();
        viewHolder.symbolView.setText(symbol);
        viewHolder.nameView.setText(stockAPI.getName());
        viewHolder.exchangeView.setText(stockAPI.getExchange());
        viewHolder.securityView.setText(stockAPI.getSecurityType());
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.search_list_item, viewGroup, false);
        return new SearchResultViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
