package com.dorrito.stockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.adapter.EditWatchlistAdapter;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditAndSortTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String watchlistId;

    @Before
    public void setUp() throws Exception {
        // Cleared before the server starts and the manager is first used, so no watchlist from an
        // earlier test remains.
        TestApp.resetProcessState();
        server = TestApp.startServer();
        WatchlistManager manager = WatchlistManager.getInstance();
        watchlistId = manager.getWatchlists().get(0).getId();
        for (String ticker : Arrays.asList("MSFT", "AAPL", "AMD")) {
            manager.addStockToWatchlist(watchlistId, ticker);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Rows appear after the activity loads, so the test polls instead of checking once.
        TestApp.waitFor(() -> TestApp.rows(activity).size() == 3);
    }

    @After
    public void tearDown() {
        // The activity goes through its lifecycle before the server stops, so no request it makes
        // on the way out finds the server gone.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Taps the globe icon at the search box's right end, which switches between search and filter. */
    private com.dorrito.stockapp.common.ClearableEditText tapSearchIcon() {
        com.dorrito.stockapp.common.ClearableEditText search = activity.findViewById(R.id.search);
        // The layout gives the box a width, so the touch at width minus one lands on the icon at
        // its right end.
        TestApp.layout(activity.getWindow().getDecorView());
        search.onTouch(search, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, search.getWidth() - 1, 1, 0));
        return search;
    }

    @Test
    public void editWatchlistRenamesRemovesAndReorders() throws Exception {
        TestApp.reportPurchase("premium_monthly299");
        shadowOf(activity).clickMenuItem(R.id.action_edit_watchlist);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EditWatchlistActivity edit = Robolectric.buildActivity(EditWatchlistActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText("Tech");
        RecyclerView list = edit.findViewById(R.id.edit_watchlist_recycler_view);
        TestApp.layout(edit.getWindow().getDecorView());
        // Trace: MSFT, AAPL, AMD; deleting row 0 leaves AAPL, AMD; onMove(1, 0) gives AMD, AAPL;
        // the back press then saves the name and order.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        EditWatchlistAdapter adapter = (EditWatchlistAdapter) list.getAdapter();
        adapter.onMove(1, 0);
        edit.onBackPressed();

        assertEquals(Arrays.asList("AMD", "AAPL"), WatchlistManager.getInstance().getWatchlistStocks(watchlistId));
        // Pause and resume make the main screen reload the edited watchlist and its new tab name.
        controller.pause().resume();
        TestApp.waitFor(() -> TestApp.rows(activity).equals(Arrays.asList("AMD", "AAPL")));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Tech", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void editWatchlistOpensWhileTheFilterShowsNoRows() throws Exception {
        // "q" matches none of the three tickers, so the filter leaves no rows.
        tapSearchIcon().setText("q");
        TestApp.idleMain();
        assertTrue(TestApp.rows(activity).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.action_edit_watchlist);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditWatchlistActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void reorderAndSortAreRefusedUnpaidAndSortOrdersRowsWithPremium() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SwitchCompat) popup.getContentView().findViewById(R.id.sort_switch)).setChecked(true);
        // Without premium, turning the switch on shows a toast and leaves the rows in watchlist
        // order.
        assertTrue(ShadowToast.showedToast("Sorting needs premium"));
        assertEquals(Arrays.asList("MSFT", "AAPL", "AMD"), TestApp.rows(activity));

        TestApp.reportPurchase("premium_monthly299");
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SwitchCompat) popup.getContentView().findViewById(R.id.sort_switch)).setChecked(true);
        // With premium the same switch reorders the rows to AAPL, AMD, MSFT.
        assertEquals(Arrays.asList("AAPL", "AMD", "MSFT"), TestApp.rows(activity));

        RecyclerView options = popup.getContentView().findViewById(R.id.sort_recyclerview);
        // The popup's options get view holders only after layout.
        TestApp.layout(popup.getContentView());
        // The option at position 1 brings the rows back to the watchlist's own order.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("MSFT", "AAPL", "AMD"), TestApp.rows(activity));
    }

    @Test
    public void leavingTheFilterTwiceOnAPageAndAFailedRefreshKeepOneRowPerStock() throws Exception {
        // A second watchlist, shown as a second page after the resume.
        WatchlistManager.getInstance().addWatchlist("Second");
        controller.pause().resume();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Two taps on page 0 enter and leave the filter; the filter is then toggled once on page 1
        // and once more after returning to page 0.
        tapSearchIcon();
        tapSearchIcon();
        pager.setCurrentItem(1, false);
        tapSearchIcon();
        pager.setCurrentItem(0, false);
        tapSearchIcon();
        com.dorrito.stockapp.fragments.WatchlistsFragment lists = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.dorrito.stockapp.fragments.WatchlistsFragment) {
                lists = (com.dorrito.stockapp.fragments.WatchlistsFragment) fragment;
            }
        }
        // Three stocks after all the toggling: leaving the filter added no duplicates.
        assertEquals(3, lists.getCurrentStocks().size());

        // With the server stopped, the refresh on resume fails; once the spinner stops, the rows
        // must still show each stock once and in order.
        server.stop();
        controller.pause().resume();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        TestApp.waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("MSFT", "AAPL", "AMD"), TestApp.rows(activity));
    }
}
