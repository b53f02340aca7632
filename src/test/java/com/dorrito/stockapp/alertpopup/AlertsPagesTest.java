package com.dorrito.stockapp.alertpopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.alertcheck.AlertValidator;
import com.dorrito.stockapp.alerts.Alert;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.fragments.WatchlistFragment;
import com.dorrito.stockapp.fragments.WatchlistsFragment;
import com.dorrito.stockapp.ui.UserPrefs;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsPagesTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Id of the first watchlist, set by start() and used in every alert lookup.
     */
    private String watchlistId;

    /**
     * Tickers are added before the activity is built, so its first load already shows them.
     */
    private void start(List<String> tickers) throws Exception {
        WatchlistManager manager = WatchlistManager.getInstance();
        watchlistId = manager.getWatchlists().get(0).getId();
        for (String ticker : tickers) {
            manager.addStockToWatchlist(watchlistId, ticker);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The test waits for as many rows as tickers, then for a non-empty backend user id, so
        // server lookups by that id come after it exists.
        TestApp.waitFor(() -> TestApp.rows(activity).size() == tickers.size());
        TestApp.waitFor(() -> !UserPrefs.getBackendUserId().isEmpty());
    }

    @Before
    public void setUp() throws Exception {
        TestApp.resetProcessState();
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before start(), so it is only torn down when
        // built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * The watchlist page is the first child fragment of WatchlistsFragment; if no such host
     * exists, the test fails with an assertion error instead of getting null.
     */
    private WatchlistFragment watchlistPage() {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof WatchlistsFragment) {
                return (WatchlistFragment) page.getChildFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("no watchlist page");
    }

    /**
     * Taps a row through the page's tap handler, runs the looper and returns the latest dialog,
     * which is that row's alert popup.
     */
    private Dialog tapRow(int position) {
        watchlistPage().onSingleTap(position);
        TestApp.idleMain();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Focuses the field before setting its text, as a user's tap would.
     */
    private static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
    }

    @Test
    public void priceAlertFromThePopupIsStoredKeptAndSentWithItsNote() throws Exception {
        start(Arrays.asList("AAPL"));
        Dialog popup = tapRow(0);
        ((EditText) popup.findViewById(R.id.higher_edittext)).setText("200");
        // Only the higher field is filled, so the stored alert has a high of 200 and a low of
        // null, not zero.
        popup.findViewById(R.id.add_alert).performClick();

        SimplePriceAlert saved = (SimplePriceAlert) WatchlistManager.getInstance().getWatchlistAlerts(watchlistId).get(0);
        assertEquals(200.0, saved.getHighLimit(), 0.0);
        assertNull(saved.getLowLimit());
        // The alert reaches the server asynchronously, keyed by user id, watchlist id and ticker,
        // with the high limit under price.high.
        TestApp.waitFor(() -> server.alertsOf(UserPrefs.getBackendUserId(), watchlistId).containsKey("AAPL"));
        JsonObject sent = server.alertsOf(UserPrefs.getBackendUserId(), watchlistId).get("AAPL");
        assertEquals(200.0, sent.getAsJsonObject("price").get("high").getAsDouble(), 0.0);

        // Reopening the popup for the same row shows the stored limit.
        popup = tapRow(0);
        assertEquals("200", ((TextView) popup.findViewById(R.id.higher_edittext)).getText().toString());
        // The notes button opens a second dialog, and its positive button attaches the note to the
        // row's alert.
        popup.findViewById(R.id.notes).performClick();
        TestApp.idleMain();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.notes_edittext)).setText("earnings soon");
        notes.findViewById(R.id.postiveBtn).performClick();

        popup = tapRow(0);
        // Two taps on next move the popup to the net percentage alert page.
        popup.findViewById(R.id.next).performClick();
        popup.findViewById(R.id.next).performClick();
        type(popup.findViewById(R.id.higher_edittext), "10");
        popup.findViewById(R.id.add_alert).performClick();
        assertTrue(popup.isShowing()); // the net percentage alert needs its base price
        // The refused add leaves the watchlist with one alert.
        assertEquals(1, WatchlistManager.getInstance().getWatchlistAlerts(watchlistId).size());
        type(popup.findViewById(R.id.base_price_edittext), "150");
        popup.findViewById(R.id.add_alert).performClick();
        // With a base price of 150 the add goes through, and the watchlist holds two alerts.
        assertEquals(2, WatchlistManager.getInstance().getWatchlistAlerts(watchlistId).size());

        TestApp.restart();
        // After restart the first alert is still the price alert, with its high of 200 and its
        // note.
        Alert restored = WatchlistManager.getInstance().getWatchlistAlerts(watchlistId).get(0);
        assertEquals(200.0, ((SimplePriceAlert) restored).getHighLimit(), 0.0);
        assertEquals("earnings soon", restored.getNote());
    }

    @Test
    public void alertsPageSavesEditedRowsAndLocksRowsPastTheFreeLimit() throws Exception {
        // Eleven tickers give eleven alert rows, and the row at position 10 must have view type 2.
        start(Arrays.asList("AAPL", "MSFT", "AMD", "AMZN", "SPY", "APLE", "BRK&B", "MSFT1", "AAPL1", "AMD1", "AMZN1"));
        ViewPager pages = activity.findViewById(R.id.main_pager);
        pages.setCurrentItem(3, false); // from Settings, which the watchlists and alerts pages are not beside
        TestApp.idleMain();
        pages.setCurrentItem(1, false);
        TestApp.idleMain();
        TestApp.layout(activity.getWindow().getDecorView());
        RecyclerView rows = null;
        // The rows live in the first child fragment of AlertsFragment; rows stays null if that
        // page is missing, and the wait below then fails.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.dorrito.stockapp.fragments.AlertsFragment) {
                rows = page.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
            }
        }
        // An effectively final copy lets the lambdas below use the list.
        RecyclerView list = rows;
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(2, list.getAdapter().getItemViewType(10));

        TestApp.layout(activity.getWindow().getDecorView());
        // Row 0 gets a rise-above of 210 and row 1 a fall-below of 400 before the first save.
        type(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rise_above), "210");
        type(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fall_below), "400");
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_save_alerts);
        // Row 2 is edited while the first save runs; the repository must then hold only two
        // alerts, so that edit is not part of the first save.
        type(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rise_above), "100"); // while it saves
        TestApp.waitFor(() -> com.dorrito.stockapp.StockAppApplication.getRepository().getAlerts().size() == 2);
        TestApp.idleMain();
        // A second save picks up the pending edit to row 2, bringing the count to three.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_save_alerts);
        TestApp.waitFor(() -> com.dorrito.stockapp.StockAppApplication.getRepository().getAlerts().size() == 3);

        // For these rows the info menu shows the simple price alert message.
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_alert_info);
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.alert_menu_info_simple_price_alert_msg), info.getText().toString());

        TestApp.restart();
        List<Alert> alerts = WatchlistManager.getInstance().getWatchlistAlerts(watchlistId);
        // All three saved alerts are still on the watchlist after restart.
        assertEquals(3, alerts.size());
    }

    @Test
    public void pushedAlertsAreCheckedAgainstTheLocalOnes() throws Exception {
        start(Arrays.asList("AAPL"));
        // The local store holds an AAPL price alert with a low of 150 and a high of 200.
        WatchlistManager.getInstance().addAlert(watchlistId, new SimplePriceAlert("AAPL", watchlistId, 150.0, 200.0));
        String userId = UserPrefs.getBackendUserId();
        // An MSFT alert is sent to the server for a watchlist id, W-gone, that the device does not
        // have.
        com.dorrito.stockapp.serverapis.alert.AlertAPIImpl.getInstance()
                .updateAlert(new SimplePriceAlert("MSFT", "W-gone", null, 500.0), null);
        TestApp.waitFor(() -> server.alertsOf(userId, "W-gone").containsKey("MSFT"));

        // Pushed alerts are JSON objects joined by '#': the first matches the local AAPL alert
        // field for field, and the second names the unknown watchlist. The second argument is the
        // current time in epoch seconds.
        String matching = "{\"C\":\"simple_price_alert\",\"W\":\"" + watchlistId + "\",\"ticker\":\"AAPL\",\"lowPrice\":150.0,\"highPrice\":200.0}";
        String unknown = "{\"C\":\"simple_price_alert\",\"W\":\"W-gone\",\"ticker\":\"MSFT\",\"highPrice\":500.0}";
        List<Alert> valid = AlertValidator.getInstance().parseAlerts(matching + "#" + unknown, System.currentTimeMillis() / 1000);

        // Only the alert that matches a local one is returned, and the unmatched one is deleted
        // from the server.
        assertEquals(1, valid.size());
        assertEquals("AAPL", valid.get(0).getTicker());
        TestApp.waitFor(() -> server.alertsOf(userId, "W-gone").isEmpty());
    }
}
