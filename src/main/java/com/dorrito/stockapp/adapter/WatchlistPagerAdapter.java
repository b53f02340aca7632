/*
 * Supplies one WatchlistFragment page per Watchlist, titled with the watchlist's name, and gives
 * each page the EmptyViewClickListener. instantiateItem records each fragment by position and
 * destroyItem removes it. The watchlists list is the caller's own, so its size and order decide
 * the pages.
 */
package com.dorrito.stockapp.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.stockapp.fragments.WatchlistFragment;
import com.dorrito.stockapp.watchlist.Watchlist;

import java.util.HashMap;
import java.util.List;

public class WatchlistPagerAdapter extends FragmentStatePagerAdapter {

    private List<Watchlist> watchlists;
    private HashMap<Integer, WatchlistFragment> fragments = new HashMap<>();
    /**
     * Shared by every page; it is set on a fragment both when the fragment is created and whenever
     * it is handed out.
     */
    private WatchlistAdapter.EmptyViewClickListener listener;

    public WatchlistPagerAdapter(FragmentManager fm, List<Watchlist> watchlists,
                                 WatchlistAdapter.EmptyViewClickListener listener) {
        super(fm);
        this.watchlists = watchlists;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("sam_fragment", "destroyItem called for " + position);
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return watchlists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return watchlists.get(position).getName();
    }

    // keeps a reference to the fragment instantiated for each position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("sam_fragment", "instantiateItem called for " + position);
        // The result is either the fragment the adapter already holds for this position or a new
        // one from getItem.
        WatchlistFragment fragment = (WatchlistFragment) super.instantiateItem(container, position);
        fragment.setEmptyViewClickListener(listener);
        fragments.put(position, fragment);
        return fragment;
    }

    // called from instantiateItem.
    @Override
    public Fragment getItem(int position) {
        Log.d("sam_fragment", "getItem called for " + position);
        WatchlistFragment fragment = WatchlistFragment.newInstance(watchlists.get(position));
        // The empty-view listener is attached here and again in instantiateItem, which also sees the
        // fragments that the fragment manager restores.
        fragment.setEmptyViewClickListener(listener);
        return fragment;
    }

    /**
     * Returns null for positions that are not currently instantiated.
     */
    public WatchlistFragment getFragment(int position) {
        return fragments.get(position);
    }
}
