package com.dorrito.stockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.billing.BillingManager;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so each test starts from the single default watchlist the first test
        // expects, not from what an earlier test left behind.
        TestApp.resetProcessState();
        server = TestApp.startServer();
        // setup() runs the activity through create, start and resume, so its views and pages exist
        // before the looper is idled.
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
        // There are two TabLayouts: main_tabs holds the four top-level pages, with Watchlists
        // first and Settings last, and tabs holds one tab per watchlist, which in a fresh state is
        // only My Watchlist.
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
        // The window is laid out so findViewHolderForAdapterPosition can return bound holders for
        // the click below.
        TestApp.layout(activity.getWindow().getDecorView());
        assertEquals(2, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        String watchlistId = WatchlistManager.getInstance().getCurrentSelectedWatchlist().getId();
        assertEquals("MSFT", WatchlistManager.getInstance().getWatchlistStocks(watchlistId).get(0));
        TestApp.waitFor(() -> TestApp.rows(activity).contains("MSFT"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView price = list.getChildAt(0).findViewById(R.id.price);
        assertEquals("415.2", price.getText().toString());

        // Clearing the field hides the results list entirely (GONE), not just empties it.
        search.setText("");
        TestApp.idleMain();
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void startAfterALapseTrimsTheWatchlistsAndAsksForTheDeclaredStoragePermission() throws Exception {
        // Running the looper one second ahead lets a delayed start-up step run, which shows the
        // update-check toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Checking for updates", ShadowToast.getTextOfLatestToast());

        WatchlistManager manager = WatchlistManager.getInstance();
        String first = manager.getWatchlists().get(0).getId();
        // Twelve tickers go into the first watchlist and one into a second, so trimming can be
        // seen on both.
        List<String> tickers = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            tickers.add("T" + i);
            manager.addStockToWatchlist(first, "T" + i);
        }
        manager.addWatchlist("Second");
        String second = manager.getWatchlists().get(1).getId();
        manager.addStockToWatchlist(second, "AAPL");
        // A premium purchase is reported and then the listener is told there are no purchases,
        // which is the lapse; the storage-access flag is set so the next start asks for the
        // permission.
        TestApp.reportPurchase("premium_monthly299");
        BillingManager.getInstance().getPurchaseListener().onPurchasesUpdated(Collections.emptyList());
        Prefs.putBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, true);
        TestApp.drainBackground();

        // A restart, a new activity, then a second restart: the new activity's start-up does the
        // trimming, and the second restart reloads the watchlists so the checks read what was
        // stored.
        TestApp.restart();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.drainBackground();
        TestApp.restart();
        // After the lapse the first watchlist keeps only its first ten tickers in the order added
        // (T0 to T9), and the second watchlist loses its one stock.
        assertEquals(tickers.subList(0, 10), WatchlistManager.getInstance().getWatchlistStocks(first));
        assertTrue(WatchlistManager.getInstance().getWatchlistStocks(second).isEmpty());

        // The permission must be both requested by the new activity and declared in the package's
        // requested permissions.
        String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        assertEquals(permission, shadowOf(next.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission));
        next.pause().stop().destroy();
    }

    @Test
    public void aRecreatedScreenReturnsToItsPageOnceAndItsEmptyPageStillFocusesTheSearch() {
        // A second watchlist gives the inner pager a page 1 to come back to.
        WatchlistManager.getInstance().addWatchlist("Second");
        controller.pause().resume();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The activity and its views are looked up again because recreate replaces them; the new
        // pager must open on page 1.
        controller.recreate();
        activity = controller.get();
        TestApp.idleMain();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        TestApp.layout(activity.getWindow().getDecorView());
        activity.findViewById(R.id.search).clearFocus();
        // ViewPager children are not ordered by page, so the page on screen is the child whose
        // left edge equals the pager's scroll offset.
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        // Focus is cleared first so that the click on the empty page's heading is what gives the
        // search field focus.
        page.findViewById(R.id.empty_view_heading).performClick();
        assertTrue(activity.findViewById(R.id.search).isFocused());

        // The saved page is applied only once: after moving to page 0, a pause and resume leaves
        // the pager on 0.
        pager.setCurrentItem(0, false);
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());
    }
}
