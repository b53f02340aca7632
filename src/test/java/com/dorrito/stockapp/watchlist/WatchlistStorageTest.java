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

    private static List<String> names(List<Watchlist> watchlists) {
        List<String> names = new ArrayList<>();
        for (Watchlist watchlist : watchlists) {
            names.add(watchlist.getName());
        }
        return names;
    }

    @Test
    public void defaultWatchlistIsCreatedOnceAndKept() {
        assertEquals(Collections.singletonList("My Watchlist"), names(WatchlistManager.getInstance().getWatchlists()));
        TestApp.restart();
        assertEquals(Collections.singletonList("My Watchlist"), names(WatchlistManager.getInstance().getWatchlists()));
    }

    @Test
    public void watchlistsStocksAndAlertsAreLoadedAfterARestart() throws Exception {
        WatchlistManager manager = WatchlistManager.getInstance();
        String tech = manager.addWatchlist("Tech");
        String banks = manager.addWatchlist("Banks");
        manager.addStockToWatchlist(tech, "MSFT");
        manager.addStockToWatchlist(tech, "AAPL");
        manager.addStockToWatchlist(banks, "JPM");
        manager.addAlert(tech, new SimplePriceAlert("AAPL", tech, 150.0, 200.0));
        manager.updateStockOrder(tech, Arrays.asList("AAPL", "MSFT"));
        TestApp.drainBackground();

        TestApp.restart();
        manager = WatchlistManager.getInstance();

        assertEquals(Arrays.asList("Tech", "Banks"), names(manager.getWatchlists()));
        assertEquals(Arrays.asList("AAPL", "MSFT"), manager.getWatchlistStocks(tech));
        assertEquals(Collections.singletonList("JPM"), manager.getWatchlistStocks(banks));
        List<Alert> alerts = manager.getWatchlistAlerts(tech);
        assertEquals(1, alerts.size());
        SimplePriceAlert alert = (SimplePriceAlert) alerts.get(0);
        assertEquals("AAPL", alert.getTicker());
        assertEquals(150.0, alert.getLowLimit(), 0.0);
        assertEquals(200.0, alert.getHighLimit(), 0.0);
    }

    @Test
    public void renameToAnExistingNameIsRefused() {
        WatchlistManager manager = WatchlistManager.getInstance();
        String tech = manager.addWatchlist("Tech");
        manager.addWatchlist("Banks");

        manager.renameWatchlist(tech, "banks");
        assertTrue(ShadowToast.showedToast("A watchlist with this name exists"));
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
        manager.addAlert(tech, new SimplePriceAlert("MSFT", tech, 300.0, null));
        manager.addAlert(banks, new SimplePriceAlert("JPM", banks, 100.0, null));

        manager.updateWatchlistStocks(tech, Collections.singletonList("AAPL"), Collections.singletonList("MSFT"));
        manager.deleteWatchlist(banks);
        TestApp.drainBackground();

        TestApp.restart();
        manager = WatchlistManager.getInstance();
        assertEquals(Collections.singletonList("Tech"), names(manager.getWatchlists()));
        assertEquals(Collections.singletonList("MSFT"), manager.getWatchlistStocks(tech));
        assertEquals(1, manager.getWatchlistAlerts(tech).size());
        assertEquals("MSFT", manager.getWatchlistAlerts(tech).get(0).getTicker());
        assertTrue(manager.getWatchlistStocks(banks).isEmpty());
        assertTrue(manager.getAlertsByStock(banks).isEmpty());
    }
}
