package com.dorrito.stockapp.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockRefreshScheduler;
import com.dorrito.stockapp.adapter.MainPagerAdapter;
import com.dorrito.stockapp.alertpopup.InputDialog;
import com.dorrito.stockapp.fragments.AlertsFragment;
import com.dorrito.stockapp.fragments.SubscriptionFragment;
import com.dorrito.stockapp.fragments.WatchlistsFragment;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.RatingPrompt;
import com.dorrito.stockapp.ui.SortMenuPopup;
import com.dorrito.stockapp.ui.StartupTasks;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.android.material.tabs.TabLayout;

import app.res.ids.MiscResIds;

/**
 * The launcher: four pages (watchlists, alerts, subscription, settings) under a toolbar whose
 * menu holds the actions of the page shown. It also runs the start-up tasks.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean isActive;
    public static boolean isPaused;
    private static final int[] PAGE_TITLES = {R.string.watchlists_title, R.string.alerts_title,
            R.string.subscription_title, R.string.settings_title};
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public interface AlertsChangeHandler {
        void onAlertsChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MiscResIds.mainLayoutId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.main_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // the alerts page reads the watchlists page's loaded stocks, so no page is destroyed
        viewPager.setOffscreenPageLimit(PAGE_TITLES.length - 1);
        pagerAdapter.setCount(PAGE_TITLES.length);
        pagerAdapter.notifyDataSetChanged();
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(viewPager);
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            tabs.getTabAt(i).setText(PAGE_TITLES[i]);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AlertsFragment alertsFragment = pagerAdapter.getAlertsFragment();
                WatchlistsFragment watchlistsFragment = pagerAdapter.getWatchlistsFragment();
                if (position == 1 && alertsFragment != null && watchlistsFragment != null) {
                    alertsFragment.setAlertsListener(() -> showSubscriptionScreen());
                    alertsFragment.setStocks(watchlistsFragment.getCurrentStocks());
                }
                invalidateOptionsMenu();
            }
        });

        StockRefreshScheduler.updateRefreshSchedule();
        RatingPrompt.maybeShowRating(this);
        StartupTasks.showUpdateMessage(this);
        StartupTasks.requestStorageAccess(this);
        StartupTasks.checkSubscriptionExpiry();
        StartupTasks.logUnsubscribedEvent();
        StartupTasks.registerUser();
    }

    public void showSubscriptionScreen() {
        viewPager.setCurrentItem(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int page = viewPager.getCurrentItem();
        menu.findItem(R.id.action_sort).setVisible(page == 0);
        menu.findItem(R.id.action_edit_watchlist).setVisible(page == 0);
        menu.findItem(R.id.action_new_watchlist).setVisible(page == 0);
        menu.findItem(R.id.action_save_alerts).setVisible(page == 1);
        menu.findItem(R.id.action_alert_info).setVisible(page == 1);
        menu.findItem(R.id.action_subscription_info).setVisible(page == 2);
        menu.findItem(R.id.action_one_time_pass).setVisible(page == 2);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        WatchlistsFragment watchlistsFragment = pagerAdapter.getWatchlistsFragment();
        AlertsFragment alertsFragment = pagerAdapter.getAlertsFragment();
        SubscriptionFragment subscriptionFragment = (SubscriptionFragment) pagerAdapter.getFragment(2);
        int id = item.getItemId();
        if (id == R.id.action_sort && watchlistsFragment != null) {
            new SortMenuPopup(watchlistsFragment::setSortOrder).showSortMenu(findViewById(R.id.toolbar));
        } else if (id == R.id.action_edit_watchlist && watchlistsFragment != null) {
            watchlistsFragment.editCurrentWatchlist();
        } else if (id == R.id.action_new_watchlist) {
            showNewWatchlistDialog();
        } else if (id == R.id.action_save_alerts && alertsFragment != null) {
            alertsFragment.saveAlerts();
        } else if (id == R.id.action_alert_info && alertsFragment != null) {
            alertsFragment.showInfoDialog();
        } else if (id == R.id.action_subscription_info && subscriptionFragment != null) {
            subscriptionFragment.showSubscriptionInfo();
        } else if (id == R.id.action_one_time_pass && subscriptionFragment != null) {
            subscriptionFragment.showOneTimePurchaseDialog();
        } else if (id == R.id.action_help) {
            startActivity(HelpActivity.createIntent(this));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showNewWatchlistDialog() {
        final InputDialog dialog = new InputDialog.Builder(this).setTitleRes(R.string.new_watchlist)
                .setHintRes(R.string.watchlist_name_hint).setPositiveRes(R.string.create)
                .setNegativeRes(R.string.cancel).build();
        dialog.setListener(new InputDialog.Listener() {
            @Override
            public void onPositive(String name) {
                if (name.trim().isEmpty()) {
                    return;
                }
                if (WatchlistManager.getInstance().containsWatchlistName(name.trim())) {
                    AppUtils.showShortToast(R.string.create_watchlist__duplicate_error_msg, Gravity.CENTER);
                    return;
                }
                WatchlistManager.getInstance().addWatchlist(name.trim());
                dialog.dismiss();
                WatchlistsFragment watchlistsFragment = pagerAdapter.getWatchlistsFragment();
                if (watchlistsFragment != null) {
                    watchlistsFragment.reloadWatchlists();
                    watchlistsFragment.selectWatchlistByName(name.trim());
                }
            }

            @Override
            public void onNegative() {
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 192) {
            StartupTasks.onStoragePermissionResult(this, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        isPaused = false;
        StartupTasks.keepScreenAwake(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        isPaused = true;
    }
}
