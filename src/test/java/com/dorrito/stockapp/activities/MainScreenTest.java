package com.dorrito.stockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.common.ClearableEditText;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.resetProcessState();
        server = TestApp.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestApp.idleMain();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void startShowsFourPagesAndTheDefaultWatchlist() {
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Watchlists", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(3).getText().toString());
        TabLayout watchlistTabs = activity.findViewById(R.id.tabs);
        assertEquals(1, watchlistTabs.getTabCount());
        assertEquals("My Watchlist", watchlistTabs.getTabAt(0).getText().toString());
    }

    @Test
    public void searchingAndPickingAddsTheStockWithItsPrice() throws Exception {
        ClearableEditText search = activity.findViewById(R.id.search);
        RecyclerView results = activity.findViewById(R.id.search_recycler_view);
        search.setText("micro");
        TestApp.waitFor(() -> results.getVisibility() == View.VISIBLE);
        TestApp.layout(activity.getWindow().getDecorView());
        assertEquals(2, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        String watchlistId = WatchlistManager.getInstance().getCurrentSelectedWatchlist().getId();
        assertEquals("MSFT", WatchlistManager.getInstance().getWatchlistStocks(watchlistId).get(0));
        TestApp.waitFor(() -> TestApp.rows(activity).contains("MSFT"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TextView price = list.getChildAt(0).findViewById(R.id.price);
        assertEquals("415.2", price.getText().toString());

        search.setText("");
        TestApp.idleMain();
        assertEquals(View.GONE, results.getVisibility());
    }
}
