/*
 * Drives the Settings page of MainActivity, built on framework android.preference fragments, and
 * the NextLevelSettingsActivity pages its entries open. startOnSettings builds the activity and
 * moves the main pager to page 3. open taps an entry through its click listener and builds the
 * activity it started, if any. signInAndRun fakes a successful sign-in before a backup or restore
 * action runs. The tests cover job scheduling, premium-gated backup and restore, sign-out and when
 * the rating prompt appears.
 */
package com.dorrito.stockapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.StockRefreshScheduler;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.activities.NextLevelSettingsActivity;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.ui.UserPrefs;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.resetProcessState();
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before startOnSettings, so it is only torn down
        // when built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private void startOnSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(3);
        TestApp.idleMain();
    }

    /**
     * These pages use the framework PreferenceFragment, so the fragment is found through
     * getFragmentManager, not the support manager.
     */
    private Preference setting(Activity host, int containerId, String key) {
        PreferenceFragment fragment = (PreferenceFragment) host.getFragmentManager().findFragmentById(containerId);
        return fragment.findPreference(key);
    }

    /** Taps an entry of the settings page; returns the page it opened, started, or null. */
    private NextLevelSettingsActivity open(String key) {
        // The click listener is called directly instead of through a view click; when it starts no
        // activity, for example when it only shows a toast or acts in place, the result is null.
        Preference entry = setting(activity, R.id.settingsContainer, key);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        return Robolectric.buildActivity(NextLevelSettingsActivity.class, started).setup().get();
    }

    private void signInAndRun(NextLevelSettingsActivity page, String key) {
        Preference action = setting(page, R.id.preferences_container, key);
        action.getOnPreferenceClickListener().onPreferenceClick(action);
        // The action starts a sign-in for a result, and that same intent is handed back with
        // RESULT_OK as if sign-in succeeded; the looper is then idled so the action can go on.
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, signIn);
        TestApp.idleMain();
    }

    @Test
    public void intervalAndAlertSwitchChangeWhatIsScheduled() {
        startOnSettings();
        NextLevelSettingsActivity stockPage = open(activity.getString(R.string.stocks_preference_key));
        ((ListPreference) setting(stockPage, R.id.preferences_container,
                activity.getString(R.string.pref_price_update_interval_key))).setValue("60");
        // Setting the interval to "60" reschedules the refresh job with a minimum latency of 60 ×
        // 1000 = 60,000 ms, so the value is in seconds.
        assertEquals(60_000, StockAppApplication.getJobScheduler()
                .getPendingJob(StockRefreshScheduler.JOB_ID).getMinLatencyMillis());

        NextLevelSettingsActivity alertPage = open(activity.getString(R.string.alert_preference_key));
        ((SwitchPreference) setting(alertPage, R.id.preferences_container,
                activity.getString(R.string.pref_alert_checkbox_key))).setChecked(false);
        // Turning alerts off cancels the refresh job, leaving none pending.
        assertNull(StockAppApplication.getJobScheduler().getPendingJob(StockRefreshScheduler.JOB_ID));
    }

    @Test
    public void backupIsPremiumOnlyAndRestoreBringsBackAWatchlist() throws Exception {
        WatchlistManager manager = WatchlistManager.getInstance();
        String first = manager.getWatchlists().get(0).getId();
        // A Tech watchlist with one stock and one alert is what the restore must bring back.
        String tech = manager.addWatchlist("Tech");
        manager.addStockToWatchlist(tech, "AAPL");
        manager.addAlert(tech, new SimplePriceAlert("AAPL", tech, 150.0, 250.0));
        startOnSettings();

        // Without premium the backup entry opens no page and shows a toast.
        assertNull(open("backup_preference"));
        assertTrue(ShadowToast.showedToast("Backup needs premium"));

        TestApp.reportPurchase("premium_monthly299");
        NextLevelSettingsActivity backupPage = open("backup_preference");
        // The backup runs after sign-in and leaves the user marked as logged in.
        signInAndRun(backupPage, "backup");
        assertTrue(ShadowToast.showedToast("Backup done"));
        assertTrue(UserPrefs.isLoggedIn());

        // Tech is deleted and then restored; it must come back with its stock and its alert's high
        // of 250, while the first watchlist remains.
        manager.deleteWatchlist(tech);
        assertFalse(manager.containsWatchlistId(tech));
        signInAndRun(backupPage, "restore");
        TestApp.waitFor(() -> ShadowToast.showedToast("Restore done"));
        assertTrue(manager.containsWatchlistId(tech));
        assertTrue(manager.containsWatchlistId(first));
        assertEquals(Arrays.asList("AAPL"), manager.getWatchlistStocks(tech));
        assertEquals(250.0, ((SimplePriceAlert) manager.getWatchlistAlerts(tech).get(0)).getHighLimit(), 0.0);
    }

    @Test
    public void signOutClearsTheLoggedInFlag() {
        // The sign-out entry acts in place and opens no page.
        UserPrefs.setLoggedIn(true);
        startOnSettings();
        assertNull(open("logout_preference"));
        TestApp.idleMain();
        assertFalse(UserPrefs.isLoggedIn());
        assertTrue(ShadowToast.showedToast("Signed out"));
    }

    @Test
    public void ratingPromptWaitsForLaunchesAndDays() {
        // today is the day count since the epoch: milliseconds divided by 86,400,000, which fits
        // in an int.
        int today = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
        // With 51 launches but a first launch only 5 days ago, either no dialog shows or the one
        // shown has no remind-later button.
        Prefs.putInt("prefs.rate.launch_count", 51);
        Prefs.putInt("prefs.rate.date_firstlaunch", today - 5);
        startOnSettings();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown.findViewById(R.id.remindLater) == null);
        // The first activity is closed here; controller then holds the second one, which tearDown
        // closes.
        controller.pause().stop().destroy();

        // With the first launch 21 days back, the rating prompt appears with its remind-later
        // button.
        Prefs.putInt("prefs.rate.date_firstlaunch", today - 21);
        startOnSettings();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.remindLater));
    }
}
