/*
 * Provides the four top-level pages at positions 0 to 3: watchlists, alerts, subscription and
 * settings, showing only as many as setCount allows. instantiateItem records each fragment by
 * position and destroyItem removes it, so the typed getters return only pages that are currently
 * alive.
 */
package com.dorrito.stockapp.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.stockapp.fragments.AlertsFragment;
import com.dorrito.stockapp.fragments.SettingsFragment;
import com.dorrito.stockapp.fragments.SubscriptionFragment;
import com.dorrito.stockapp.fragments.WatchlistsFragment;

import java.util.HashMap;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps a position to its live fragment. getWatchlistsFragment and getAlertsFragment cast
     * entries 0 and 1 to their page types.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Starts at 0, so no pages show until setCount is called. getItem builds only positions 0 to 3.
     */
    private int count = 0;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    // keeps a reference to the fragment instantiated for each position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Log.d("sam_frag", "instantiateItem called for " + fragment);
        fragments.put(position, fragment);
        return fragment;
    }

    // called from instantiateItem.
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WatchlistsFragment();
            case 1:
                return new AlertsFragment();
            case 2:
                return new SubscriptionFragment();
            case 3:
                return new SettingsFragment();
        }
        return null;
    }

    public AlertsFragment getAlertsFragment() {
        // Returns null when the alerts page is not instantiated, for example while the count is
        // below 2 or after the pager has destroyed that page.
        if (fragments.containsKey(1)) {
            return (AlertsFragment) fragments.get(1);
        }
        return null;
    }

    public WatchlistsFragment getWatchlistsFragment() {
        if (fragments.containsKey(0)) {
            return (WatchlistsFragment) fragments.get(0);
        }
        return null;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * A count of 2, for example, exposes only the watchlists and alerts pages.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
