/*
 * Checks that WatchlistManager keeps watchlists, their stocks, stock order and alerts in storage,
 * so that a manager reloaded after a simulated restart shows the changes made before it.
 * Background writes are flushed with drainBackground before each restart that depends on them.
 * Separate cases cover the default watchlist, refusing a rename that clashes with an existing
 * name, removing alerts together with their stock or watchlist, and upgrading a version-3 database
 * file built by hand.
 */
package com.dorrito.stockapp.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchlistStorageTest {

    @Before
    public void setUp() {
        TestApp.resetProcessState();
    }

    /**
     * Maps watchlists to their names, keeping their order, so the assertions stay short.
     */
    private static List<String> names(List<Watchlist> watchlists) {
        List<String> names = new ArrayList<>();
        for (Watchlist watchlist : watchlists) {
            names.add(watchlist.getName());
        }
        return names;
    }

    @Test
    public void defaultWatchlistIsCreatedOnceAndKept() {
        // A fresh start holds exactly one default watchlist, and the restart shows that no second
        // copy is added.
        assertEquals(Collections.singletonList("My Watchlist"), names(WatchlistManager.getInstance().getWatchlists()));
        TestApp.restart();
        assertEquals(Collections.singletonList("My Watchlist"), names(WatchlistManager.getInstance().getWatchlists()));
    }

    @Test
    public void watchlistsStocksAndAlertsAreLoadedAfterARestart() throws Exception {
        WatchlistManager manager = WatchlistManager.getInstance();
        // addWatchlist returns the watchlist's id, and the other calls take that id rather than
        // the name.
        String tech = manager.addWatchlist("Tech");
        String banks = manager.addWatchlist("Banks");
        manager.addStockToWatchlist(tech, "MSFT");
        manager.addStockToWatchlist(tech, "AAPL");
        manager.addStockToWatchlist(banks, "JPM");
        manager.addAlert(tech, new SimplePriceAlert("AAPL", tech, 150.0, 200.0));
        // The order is set opposite to insertion order, so the reloaded order proves that it was
        // stored.
        manager.updateStockOrder(tech, Arrays.asList("AAPL", "MSFT"));
        // Waits for background writes to finish so that the restart reads them back from storage.
        TestApp.drainBackground();

        TestApp.restart();
        manager = WatchlistManager.getInstance();

        // Watchlists come back in creation order.
        assertEquals(Arrays.asList("Tech", "Banks"), names(manager.getWatchlists()));
        assertEquals(Arrays.asList("AAPL", "MSFT"), manager.getWatchlistStocks(tech));
        assertEquals(Collections.singletonList("JPM"), manager.getWatchlistStocks(banks));
        List<Alert> alerts = manager.getWatchlistAlerts(tech);
        assertEquals(1, alerts.size());
        SimplePriceAlert alert = (SimplePriceAlert) alerts.get(0);
        assertEquals("AAPL", alert.getTicker());
        // The third and fourth constructor arguments come back as the low and high limits.
        assertEquals(150.0, alert.getLowLimit(), 0.0);
        assertEquals(200.0, alert.getHighLimit(), 0.0);
    }

    @Test
    public void renameToAnExistingNameIsRefused() {
        WatchlistManager manager = WatchlistManager.getInstance();
        String tech = manager.addWatchlist("Tech");
        manager.addWatchlist("Banks");

        // The name clash is checked without regard to case: "banks" is refused because "Banks"
        // exists, and the only effect is a toast.
        manager.renameWatchlist(tech, "banks");
        assertTrue(ShadowToast.showedToast("A watchlist with this name exists"));
        // A rename that does not clash is kept, and the watchlist stays in first place after the
        // restart.
        manager.renameWatchlist(tech, "Growth");

        TestApp.restart();
        assertEquals(Arrays.asList("Growth", "Banks"), names(WatchlistManager.getInstance().getWatchlists()));
    }

    @Test
    public void removingStocksOrAWatchlistRemovesTheirAlerts() throws Exception {
        WatchlistManager manager = WatchlistManager.getInstance();
        String tech = manager.addWatchlist("Tech");
        String banks = manager.addWatchlist("Banks");
        manager.addStockToWatchlist(tech, "AAPL");
        manager.addStockToWatchlist(tech, "MSFT");
        manager.addStockToWatchlist(banks, "JPM");
        manager.addAlert(tech, new SimplePriceAlert("AAPL", tech, 150.0, 200.0));
        // A null high limit is allowed.
        manager.addAlert(tech, new SimplePriceAlert("MSFT", tech, 300.0, null));
        manager.addAlert(banks, new SimplePriceAlert("JPM", banks, 100.0, null));

        // After this call only MSFT remains in Tech, and AAPL's alert is removed along with the
        // stock.
        manager.updateWatchlistStocks(tech, Collections.singletonList("AAPL"), Collections.singletonList("MSFT"));
        manager.deleteWatchlist(banks);
        TestApp.drainBackground();

        TestApp.restart();
        manager = WatchlistManager.getInstance();
        assertEquals(Collections.singletonList("Tech"), names(manager.getWatchlists()));
        assertEquals(Collections.singletonList("MSFT"), manager.getWatchlistStocks(tech));
        assertEquals(1, manager.getWatchlistAlerts(tech).size());
        assertEquals("MSFT", manager.getWatchlistAlerts(tech).get(0).getTicker());
        // The id of a deleted watchlist gives empty lists rather than null or an error.
        assertTrue(manager.getWatchlistStocks(banks).isEmpty());
        assertTrue(manager.getAlertsByStock(banks).isEmpty());
    }

    @Test
    public void aVersion3DatabaseIsUpgradedWithItsStocksInOrderAndItsAlerts() {
        // The old-schema file is built by hand before the app opens it; it is deleted first so
        // that no earlier content remains.
        java.io.File file = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("STOCKS_MANAGER");
        file.delete();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE WATCHLIST(WATCHLISTNAME TEXT PRIMARY KEY NOT NULL)");
        db.execSQL("CREATE TABLE STOCK(TICKER TEXT PRIMARY KEY NOT NULL)");
        db.execSQL("CREATE TABLE SIMPLEALERT(WATCHLISTNAME TEXT NOT NULL, TICKER TEXT NOT NULL, ALERTGREATERTHAN TEXT,"
                + " ALERTLOWERTHAN TEXT, ALERTNOTE TEXT, ALERTTYPE TEXT NOT NULL)");
        db.execSQL("CREATE TABLE MATHALERT(ALERTTYPE TEXT NOT NULL, WATCHLISTNAME TEXT NOT NULL, TICKER TEXT NOT NULL,"
                + " ALERTGREATERTHAN TEXT, ALERTLOWERTHAN TEXT, BASEVALUE TEXT, EXTRAVALUE TEXT, EXTRASTRINGPARAM TEXT)");
        db.execSQL("CREATE TABLE LINK(WATCHLISTNAME TEXT NOT NULL, TICKER TEXT NOT NULL)");
        db.execSQL("INSERT INTO WATCHLIST VALUES ('Tech'), ('Banks')");
        // The link rows interleave the two watchlists; each watchlist must keep its own insertion
        // order, so Tech reads MSFT, AAPL, NVDA and Banks reads JPM, BAC.
        db.execSQL("INSERT INTO LINK VALUES ('Tech', 'MSFT'), ('Tech', 'AAPL'), ('Banks', 'JPM'), ('Tech', 'NVDA'),"
                + " ('Banks', 'BAC')");
        db.execSQL("INSERT INTO SIMPLEALERT VALUES ('Tech', 'AAPL', '200.0', '150.0', 'null', 'simple_price_alert')");
        // The file is marked as version 3, which is the state the upgrade is tested from.
        db.setVersion(3);
        db.close();

        // Two starts: the first opens the old file, and the second reopens the result, checking
        // that the same content is read again.
        for (int start = 0; start < 2; start++) {
            TestApp.restart();
            WatchlistManager manager = WatchlistManager.getInstance();
            assertEquals(Arrays.asList("Tech", "Banks"), names(manager.getWatchlists()));
            // Ids are read from the reloaded list because the old schema stored only names.
            String tech = manager.getWatchlists().get(0).getId();
            String banks = manager.getWatchlists().get(1).getId();
            assertEquals(Arrays.asList("MSFT", "AAPL", "NVDA"), manager.getWatchlistStocks(tech));
            assertEquals(Arrays.asList("JPM", "BAC"), manager.getWatchlistStocks(banks));
            assertEquals("AAPL", manager.getWatchlistAlerts(tech).get(0).getTicker());
        }
    }
}
