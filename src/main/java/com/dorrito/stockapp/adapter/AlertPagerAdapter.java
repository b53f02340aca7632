/*
 * Supplies one AlertListFragment page per StockMetric in alertGroups, titled by that metric's
 * toString(). The pager calls instantiateItem for each page it shows, which records the fragment
 * under its position and gives it the shared AlertListListener. destroyItem drops the entry, so
 * the fragments map only holds pages that are currently alive.
 */
package com.dorrito.stockapp.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrito.stockapp.fragments.AlertListFragment;
import com.dorrito.stockapp.fragments.AlertListFragment.AlertListListener;
import com.dorrito.stockapp.sorting.StockMetric;

import java.util.HashMap;
import java.util.List;

public class AlertPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is kept without copying, so its size and order decide the page count and
     * which metric each position shows.
     */
    private List<StockMetric> alertGroups;
    private HashMap<Integer, AlertListFragment> fragments = new HashMap<>();
    private AlertListListener listener;

    public AlertPagerAdapter(FragmentManager fm, List<StockMetric> alertGroups, AlertListListener listener) {
        super(fm);
        this.alertGroups = alertGroups;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return alertGroups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return alertGroups.get(position).toString();
    }

    // keeps a reference to the fragment instantiated for each position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AlertListFragment fragment = (AlertListFragment) super.instantiateItem(container, position);
        Log.d("sam_frag", "CombinedAlertAdapter instantiate called with " + fragment + " for pos = " + position);
        fragments.put(position, fragment);
        // The listener is reattached every time a fragment is handed out here, not only when getItem
        // creates one.
        fragment.setListener(listener);
        return fragment;
    }

    // called from instantiateItem.
    @Override
    public Fragment getItem(int position) {
        Log.d("sam_frag", "CombinedAlertAdapter getItem called with  for pos = " + position);
        return AlertListFragment.newInstance(alertGroups.get(position));
    }

    /**
     * Returns null for a position whose page has not been instantiated yet or has already been
     * destroyed.
     */
    public AlertListFragment getFragment(int position) {
        return fragments.get(position);
    }
}
