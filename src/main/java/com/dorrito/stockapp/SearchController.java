/*
 * Drives a search field that has two modes. In global mode each text change cancels the previous
 * search task and starts a new one, whose results replace the list shown in the RecyclerView. In
 * filter mode the text goes to the host's filterLocalStocks instead. The field's right icon
 * switches the mode when the field is empty and clears the text otherwise. Picking a result hides
 * the list, empties the field and passes the ticker to the host.
 */
package com.dorrito.stockapp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.adapter.SearchResultsAdapter;
import com.dorrito.stockapp.common.ClearableEditText;
import com.dorrito.stockapp.stockapi.SearchAPIStock;
import com.dorrito.stockapp.stockapi.StockSearcherYahoo;
import com.dorrito.stockapp.stockapi.StockSearcherYahooV2;

import java.util.ArrayList;

public class SearchController {

    /**
     * getContext supplies the layout manager and icon drawables. onStockSelected receives the
     * ticker of a picked result.
     */
    public interface SearchHost {
        void onStockSelected(String symbol);
        Context getContext();

        void setGlobalSearchMode(boolean globalSearch);
        void filterLocalStocks(String filterString);
    }

    private SearchHost callback;

    /**
     * true sends text to the remote search, false to the local filter; the controller starts in
     * remote mode.
     */
    private boolean globalSearch = true;

    /**
     * The adapter holds this same list, so the task refills it in place and calls
     * notifyDataSetChanged.
     */
    private ArrayList<SearchAPIStock> results = new ArrayList<>();
    private SearchResultsAdapter resultsAdapter;
    /**
     * The most recent search; kept so the next change can cancel it.
     */
    private StockSearchTask searchTask;

    private ClearableEditText searchField;
    private RecyclerView resultsView;

    public SearchController(ClearableEditText searchField, RecyclerView resultsView, SearchHost callback) {
        this.searchField = searchField;
        this.resultsView = resultsView;
        this.callback = callback;

        searchField.addTextChangedListener(textWatcher);
        searchField.setRightIconListener(clearListener);
        setupResults();
    }

    /**
     * count is the full text length. A cancelled AsyncTask does not deliver onPostExecute, so only
     * the newest term's results reach the list. Empty text hides the list.
     */
    private void onSearchTextChanged(int count, String searchTerm) {
        if(count > 0) {
            // has some text
            if(searchTask != null) {
                searchTask.cancel(true);
            }

            if(searchTerm.length() > 0) {
                searchTask = (StockSearchTask) new StockSearchTask().execute(searchTerm);
            }
        } else {
            resultsView.setVisibility(View.GONE);
        }
    }

    private void filterLocalStocks(String searchTerm) {
        callback.filterLocalStocks(searchTerm);
    }

    /**
     * The constructor already calls this; each call builds a new adapter over the same results
     * list.
     */
    public void setupResults() {
        resultsAdapter = new SearchResultsAdapter(results, resultListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(callback.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultsView.setLayoutManager(layoutManager);
        resultsView.setItemAnimator(new DefaultItemAnimator());
        resultsView.setAdapter(resultsAdapter);
    }

    private SearchResultsAdapter.SearchResultListener resultListener = new SearchResultsAdapter.SearchResultListener() {
        @Override
        public void onResultClick(SearchAPIStock searchedStock) {
            // hide results
            resultsView.setVisibility(View.GONE);

            // unfocus from search field, clear it
            searchField.clearFocus();
            // Clearing the text fires the watcher; in global mode the empty text hides the list
            // again.
            searchField.setText("");

            callback.onStockSelected(searchedStock.getTicker());
        }
    };

    private ClearableEditText.OnIconClickListener clearListener = new ClearableEditText.OnIconClickListener() {
        @Override
        public void onIconClick() {
            if (TextUtils.isEmpty(searchField.getText())) {
                // The mode switches only when the field is empty; the icon and hint are updated to
                // match.
                globalSearch = !globalSearch;
                Log.d("robin_search", "search click coming for " + globalSearch);
                if (globalSearch) {
                    // switch on search mode
                    searchField.setRightIcon(callback.getContext().getDrawable(R.drawable.ic_public_black_24dp));
                    searchField.setHint(R.string.search_hint);
                } else {
                    // switch on filter mode
                    searchField.setRightIcon(callback.getContext().getDrawable(R.drawable.ic_public_off_black_24dp));
                    searchField.setHint(R.string.search_filter_hint);
                }
                // The host receives the negated flag, which is true right after filter mode is
                // entered.
                callback.setGlobalSearchMode(!globalSearch);
            } else {
                Log.d("robin_search", "search clear coming for " + globalSearch);
                // With text present the icon clears it and any error; the watcher then sees empty
                // text.
                searchField.getText().clear();
                searchField.setError(null);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change goes to exactly one path, chosen by the current mode.
            if(globalSearch) {
                onSearchTextChanged(s.length(), s.toString());
            } else {
                filterLocalStocks(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * The primary searcher runs first. If it finds fewer than 4 hits, the V2 searcher tops them up
     * and duplicates are dropped. Example: 2 primary hits and 5 V2 hits with one in common give 2
     * + 4 = 6 results, primary hits first.
     */
    private class StockSearchTask extends AsyncTask<String, Object, ArrayList<SearchAPIStock>> {
        @Override
        protected ArrayList<SearchAPIStock> doInBackground(String... searchKeys) {
            String key = searchKeys[0];
            // A task cancelled before it starts returns at once without searching.
            if(isCancelled()) {
                return new ArrayList<>();
            }
            StockSearcherYahoo searcher = new StockSearcherYahoo();
            ArrayList<SearchAPIStock> searchedStocks = searcher.search(key);

            if(searchedStocks != null && searchedStocks.size() < 4) {
                final StockSearcherYahooV2 searcherV2 = new StockSearcherYahooV2();
                ArrayList<SearchAPIStock> searchResultsV2 = searcherV2.search(key);
                if(searchResultsV2 != null) {
                    // removeAll matches entries through SearchAPIStock's equals.
                    searchResultsV2.removeAll(searchedStocks); // removing common stocks
                    searchedStocks.addAll(searchResultsV2);
                }
            }
            return searchedStocks;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchAPIStock> searchResult) {

            // Nothing to do when the app is no longer running.
            if(!StockAppApplication.isAppRunning()) {
                return;
            }

            // The list is replaced only for a task that was not cancelled and has a non-null
            // result. A null primary result is returned unchanged and ends up here as null.
            if(!isCancelled() && results != null && searchResult != null) {
                results.clear();
                results.addAll(searchResult);
                resultsAdapter.notifyDataSetChanged();
                if (results.isEmpty()) {
                    resultsView.setVisibility(View.GONE);
                } else {
                    resultsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
