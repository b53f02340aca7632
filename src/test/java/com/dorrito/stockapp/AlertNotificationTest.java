package com.dorrito.stockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.activities.NotificationHistoryActivity;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlertNotificationTest {
    private StandInServer server;
    private Context app;
    private String watchlistId;

    @Before
    public void setUp() throws Exception {
        // Must run before WatchlistManager is used, or the singleton from the previous test would
        // carry its watchlists and alerts over.
        TestApp.resetProcessState();
        server = TestApp.startServer();
        app = RuntimeEnvironment.getApplication();
        WatchlistManager manager = WatchlistManager.getInstance();
        watchlistId = manager.getWatchlists().get(0).getId();
        manager.addStockToWatchlist(watchlistId, "AAPL");
        manager.addStockToWatchlist(watchlistId, "MSFT");
        // AAPL is at 192.50 in the stand-in data; MSFT at 415.20 stays inside its limits.
        manager.addAlert(watchlistId, new SimplePriceAlert("AAPL", watchlistId, null, 150.0));
        manager.addAlert(watchlistId, new SimplePriceAlert("MSFT", watchlistId, 300.0, 500.0));
        // The snooze preference is stored as a string of seconds.
        Prefs.putString(app.getString(R.string.pref_alert_snooze_time_key), "600");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void runJob() throws InterruptedException {
        // A fresh service each run; onStartJob gets null parameters, and the test waits for the
        // service to report the job finished.
        StockJobService job = Robolectric.buildService(StockJobService.class).create().get();
        job.onStartJob(null);
        TestApp.waitFor(() -> shadowOf(job).getIsJobFinished());
        // After a run, the refresh job must still be pending.
        assertTrue(StockAppApplication.getJobScheduler().getPendingJob(StockRefreshScheduler.JOB_ID) != null);
    }

    @Test
    public void scheduledJobNotifiesOncePerSnoozeAndSwipeSilencesIt() throws Exception {
        StockRefreshScheduler.updateRefreshSchedule();
        JobInfo job = StockAppApplication.getJobScheduler().getPendingJob(StockRefreshScheduler.JOB_ID);
        assertEquals(StockJobService.class.getName(), job.getService().getClassName());
        // Two jobs are scheduled: JOB_ID runs StockJobService and ALT_JOB_ID is periodic.
        assertTrue(StockAppApplication.getJobScheduler().getPendingJob(StockRefreshScheduler.ALT_JOB_ID).isPeriodic());
        runJob();
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("AAPL is up", shadowOf(notification).getContentTitle().toString());
        // AAPL's 192.50 shows as 192.5 and the 150 limit shows without decimals.
        assertEquals("Price rose above 150, now 192.5", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationHistoryActivity.class.getName(), open.getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The notifications were cleared, but this second run falls inside the 600-second snooze,
        // so nothing new is posted.
        runJob();
        assertEquals(0, notifications().size());

        // Delivers the notification's delete intent as a swipe would; afterwards the alert's
        // triggered time reads "-1". The key comes from a new alert built with the same arguments
        // as the stored one.
        Intent swipe = shadowOf(notification.deleteIntent).getSavedIntent();
        new NotificationSwipeReceiver().onReceive(app, swipe);
        String key = new SimplePriceAlert("AAPL", watchlistId, null, 150.0).getStorageKey();
        assertEquals("-1", StockAppApplication.getAlertTriggeredTimes().get(key));
    }

    @Test
    public void pushedAlertIsShownAndAStaleOneRefreshesInstead() throws Exception {
        // Turns on the path that shows pushed alerts.
        Prefs.putBoolean("should_use_fcm_notif_pref_key", true);
        // C is the alert type code and W the watchlist id; currentPrice 290 is below lowPrice 300,
        // so the alert is a negative one, titled "MSFT is down".
        String pushed = "{\"C\":\"simple_price_alert\",\"W\":\"" + watchlistId + "\",\"ticker\":\"MSFT\","
                + "\"lowPrice\":300.0,\"highPrice\":500.0,\"currentPrice\":290.0,"
                + "\"isAlertTriggered\":true,\"isPositiveAlert\":false}";
        FCMNotificationReceiverService service = Robolectric.buildService(FCMNotificationReceiverService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("A", pushed);
        // T is the send time in epoch seconds; now counts as fresh.
        data.put("T", String.valueOf(System.currentTimeMillis() / 1000));
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals(1, notifications().size());
        assertEquals("MSFT is down", shadowOf(notifications().get(0)).getContentTitle().toString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // An hour-old T makes the push stale; instead of MSFT the app refreshes, and the refresh
        // fires AAPL, whose 192.50 is above 150.
        data.put("T", String.valueOf(System.currentTimeMillis() / 1000 - 3600));
        service.onMessageReceived(new RemoteMessage(data));
        // The refresh runs in the background, so the test polls the main looper until the
        // notification appears.
        TestApp.waitFor(() -> notifications().size() == 1);
        assertEquals("AAPL is up", shadowOf(notifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void notificationScreenListsTriggeredAlertsAndFollowsRefreshes() throws Exception {
        ActivityController<NotificationHistoryActivity> controller =
                Robolectric.buildActivity(NotificationHistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.history_list);
        // Before the refresh the single history item has view type 0; the refresh changes it to
        // type 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));

        new AlertRefresher().refreshAllWatchlists();
        TestApp.waitFor(() -> list.getAdapter().getItemViewType(0) == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measure and layout make the RecyclerView create its view holders; before that,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView ticker = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alert_ticker);
        assertEquals("AAPL", ticker.getText().toString());
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        // notifyDataSetChanged leaves the holder with no valid adapter position until the next
        // layout pass, and the click is made in that state.
        list.getAdapter().notifyDataSetChanged();
        row.performClick(); // a row without a position while the list changes is not opened
    }
}
