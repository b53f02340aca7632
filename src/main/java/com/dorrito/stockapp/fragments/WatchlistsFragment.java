/*
 * Shows one ViewPager page per watchlist from WatchlistManager, with a search box driven by a
 * SearchController. Through the SearchHost the controller adds a chosen stock to the current page,
 * switches the page's adapter into filter mode and filters its list. The search box is marked with
 * an error when nothing matches. Selecting a page makes its watchlist the current one and, after a
 * delay, refreshes that page's stocks if it is still shown. On resume the watchlists are reloaded,
 * the page saved in onSaveInstanceState is restored and the shown watchlist is selected again.
 */
package com.dorrito.stockapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.SearchController;
import com.dorrito.stockapp.SearchController.SearchHost;
import com.dorrito.stockapp.adapter.WatchlistAdapter.EmptyViewClickListener;
import com.dorrito.stockapp.adapter.WatchlistPagerAdapter;
import com.dorrito.stockapp.common.ClearableEditText;
import com.dorrito.stockapp.fragments.WatchlistFragment.WatchlistSelectionListener;
import com.dorrito.stockapp.sorting.SortCriteria;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.ui.KeyboardUtils;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per watchlist, with a search box above the pages.
 */
public class WatchlistsFragment extends Fragment {
    private WatchlistPagerAdapter pagerAdapter;

    /**
     * The same list instance is given to the pager adapter, so reloadWatchlists refills it in
     * place and then notifies the adapter.
     */
    private List<Watchlist> watchlists;
    private ViewPager viewPager;
    private TabLayout tabs;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(final int position) {
            Log.d("dev_move", "onPageSelected called for pos = " + position);

            // make this as selected watchlist
            WatchlistManager.getInstance().setCurrentSelectedWatchlist(watchlists.get(position));
            Log.d("dev_move", "Watchlist selected  = " + watchlists.get(position).getName());
            final WatchlistFragment watchlistFragment = pagerAdapter.getFragment(position);
            // Load the stocks of the selected watchlist once the page is still shown after the delay
            AppExecutors.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position == viewPager.getCurrentItem()) {
                        if (watchlistFragment != null) {
                            watchlistFragment.refreshStocks();
                        }
                    }
                }
            }, 1500);

        }
    };

    private WatchlistSelectionListener watchlistListener = new WatchlistSelectionListener() {
        @Override
        public void onWatchlistSelected(Watchlist watchlist) {
            // Only react if the watchlist is the one currently shown
            Watchlist currentWatchlist = watchlists.get(viewPager.getCurrentItem());
            if (watchlist.getName().equalsIgnoreCase(currentWatchlist.getName())) {
                WatchlistFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                // Only a page that is already filtering gets the search text applied again, so its
                // filtered view reflects the newly loaded stocks.
                if (fragment != null && fragment.getAdapter().isFiltering()) {
                    // Reapply the filter on the newly selected watchlist
                    applySearch();
                }
            }
        }
    };

    private EmptyViewClickListener focusListener = new EmptyViewClickListener() {
        @Override
        public void onEmptyViewClick() {
            // Tapping a page's empty view moves focus to the search box and opens the keyboard
            // there.
            searchBox.requestFocus();
            KeyboardUtils.showKeyboard(searchBox, requireContext());
        }
    };

    private SearchHost searchListener = new SearchHost() {
        @Override
        public void onStockSelected(String text) {
            WatchlistFragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (page != null) {
                page.addStock(text);
            }
        }

        @Override
        public Context getContext() {
            return WatchlistsFragment.this.getContext();
        }

        @Override
        public void setGlobalSearchMode(boolean isFiltering) {
            WatchlistFragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (page != null) {
                page.getAdapter().setFiltering(isFiltering);
            }
        }

        @Override
        public void filterLocalStocks(String text) {
            WatchlistFragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (page != null) {
                page.getAdapter().getFilter()
                        .filter(text, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                // An empty result shows an error only while the box holds text;
                                // any match clears the error.
                                if (count == 0) {
                                    if (searchBox.getText().length() != 0) {
                                        searchBox.setError(getString(R.string.filter_error), null);
                                    }
                                } else {
                                    searchBox.setError(null);
                                }
                            }
                        });
            }
        }
    };
    /**
     * -1 means there is no saved page waiting to be restored.
     */
    private int lastSelectedIndex = -1;
    private ClearableEditText searchBox;
    private RecyclerView searchResults;

    /**
     * Listeners are bound after notifyDataSetChanged so each available page gets the fresh
     * Watchlist object from the reloaded list.
     */
    public void reloadWatchlists() {
        watchlists.clear();
        watchlists.addAll(WatchlistManager.getInstance().getWatchlists());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setVisibility(View.VISIBLE);
        bindWatchlistListeners();
    }

    private void restoreSelectedPage() {
        int currentIndex = viewPager.getCurrentItem();
        // the current page is past the end of the list, step back one page
        if (watchlists.size() == currentIndex) {
            viewPager.setCurrentItem(currentIndex - 1);
            Log.d("dev_resume", "resetting for combinedWatchlists");
        }

        // restore the current watchlist that if before going to background user had a watchlist
        // page open, it is displayed as the current page now.
        if (lastSelectedIndex != -1) {
            viewPager.setCurrentItem(lastSelectedIndex);
            // Reset so that later resumes keep the page the user is on instead of returning to the
            // saved one.
            lastSelectedIndex = -1;
        }
    }

    private void applySearch() {
        if (searchBox.getText() != null) {
            searchListener.filterLocalStocks(searchBox.getText().toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Order matters: selectCurrentWatchlist reads the current item, so it must run after the
        // saved page has been restored.
        reloadWatchlists();
        // browse to the page user was seeing before
        restoreSelectedPage();
        selectCurrentWatchlist();
        Log.d("dev_refresh", "resume called for combinedWatchlists");


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saves the page user was browsing before going to background
        outState.putInt("lastWatchlist", viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watchlists, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        tabs = rootView.findViewById(R.id.tabs);
        searchBox = rootView.findViewById(R.id.search);
        searchResults = rootView.findViewById(R.id.search_recycler_view);
        // Every SearchHost callback acts on the page shown at the moment it is called.
        new SearchController(searchBox, searchResults, searchListener);
        watchlists = new ArrayList<>();
        pagerAdapter = new WatchlistPagerAdapter(getChildFragmentManager(), watchlists, focusListener);

        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        // Keeps up to ten pages on each side of the current one alive, so swiping does not destroy
        // nearby watchlist pages.
        viewPager.setOffscreenPageLimit(10);

        // Only a recreated fragment has saved state; a fresh one keeps -1 and stays on the pager's
        // default page.
        if (savedInstanceState != null) {
            // Sets the page which user was view just before going to background
            lastSelectedIndex = savedInstanceState.getInt("lastWatchlist", 0);
        }
        return rootView;
    }

    public void editCurrentWatchlist() {
        int index = viewPager.getCurrentItem();
        WatchlistFragment fragment = pagerAdapter.getFragment(index);
        if (fragment != null) {
            fragment.openEditWatchlist(0);
        }
    }

    /**
     * Returns a new empty list when there is no adapter or page, otherwise the list returned by
     * the page's getStocks.
     */
    public List<Stock> getCurrentStocks() {
        List<Stock> stocks = new ArrayList<>();
        if (pagerAdapter != null) {
            WatchlistFragment watchlistFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (watchlistFragment != null) {
                stocks = watchlistFragment.getStocks();
            }
        }
        return stocks;
    }

    public void refreshCurrentPageDelayed() {
        // Index and fragment are captured now, and the refresh after 1000 ms runs only if that
        // same index is still shown.
        final int index = viewPager.getCurrentItem();
        final WatchlistFragment fragment = pagerAdapter.getFragment(index);
        AppExecutors.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index == viewPager.getCurrentItem()) {
                    if (fragment != null) {
                        fragment.refreshStocks();
                    }
                }
            }
        }, 1000);
    }

    public void selectCurrentWatchlist() {
        // Expects a watchlist at the current index, so the list must not be empty when this runs.
        WatchlistManager.getInstance().setCurrentSelectedWatchlist(watchlists.get(viewPager.getCurrentItem()));
    }

    public void selectWatchlistByName(String watchlistName) {


        // The match is exact and case-sensitive. The loop does not stop at a match, so with
        // duplicate names the last matching page is shown.
        for (int i = 0; i < watchlists.size(); i++) {
            Watchlist watchlist = watchlists.get(i);
            if (watchlist.getName().equals(watchlistName)) {
                viewPager.setCurrentItem(i);
            }
        }


    }

    public void setSortOrder(SortCriteria criteria) {
        // Sorting applies only to the page currently shown.
        WatchlistFragment currentWatchlist = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentWatchlist != null) {
            currentWatchlist.sortBy(criteria);
        }
    }

    public void bindWatchlistListeners() {
        // Pages for which the adapter returns null are skipped and receive neither the watchlist
        // nor the listener.
        for (int i = 0; i < watchlists.size(); i++) {
            Watchlist watchlist = watchlists.get(i);
            WatchlistFragment watchlistFragment = pagerAdapter.getFragment(i);
            if (watchlistFragment != null) {
                watchlistFragment.setWatchlist(watchlist);
                watchlistFragment.setSelectionListener(watchlistListener);
            }
        }
    }
}
