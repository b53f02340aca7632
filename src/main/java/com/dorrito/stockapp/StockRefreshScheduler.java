/*
 * Schedules repeated stock refreshes in one of two ways, chosen by the alert checkbox preference.
 * One way is a one-shot JobScheduler job plus an hourly periodic watchdog job. The other is a
 * main-thread Handler runnable that refreshes all watchlists and reposts itself. initHandler must
 * run before cancelHandlerRefresh or updateRefreshSchedule, since both use the handler.
 */
package com.dorrito.stockapp;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.ui.AppUtils;

import java.text.DateFormat;
import java.util.Date;

public class StockRefreshScheduler {
    /**
     * Fixed job ids; scheduling with an id already in use replaces that job, and cancel uses the
     * ids to find them.
     */
    public static int JOB_ID = 160819;
    public static int ALT_JOB_ID = 160820;

    private static Handler refreshHandler;
    /**
     * Created on the first run and reused afterwards.
     */
    private static AlertRefresher stockRefresher;

    private static Runnable refreshRunnable = new Runnable() {
        public void run() {
            String logMessage = "Stock refresh started from Handler at %s";
            logMessage = String.format(logMessage, DateFormat.getDateTimeInstance().format(new Date()));
            Log.d("robin_here", logMessage);

            if(stockRefresher == null) {
                stockRefresher = new AlertRefresher();
            }
            stockRefresher.refreshAllWatchlists();

            // The interval preference is in seconds, default "300"; for example, 300 reposts after
            // 300000 ms.
            int updateInterval = Integer.parseInt(StockAppApplication.getDefaultPrefs()
                    .getString(StockAppApplication.getContext().getString(R.string.pref_price_update_interval_key), "300")); // 5 minutes = 300

            // Repeat this the same runnable code block again after some delay time
            refreshHandler.postDelayed(this, updateInterval * 1000);
        }
    };

    public static void initHandler() {
        // Handler() binds to the calling thread's looper, which must exist.
        refreshHandler = new Handler();
    }

    public static void cancelHandlerRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    public static void scheduleJob() {
        ComponentName componentName = new ComponentName(StockAppApplication.getContext(), StockJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(JOB_ID, componentName);
        int updateInterval = Integer.parseInt(StockAppApplication.getDefaultPrefs().getString(StockAppApplication.getContext().getString(R.string.pref_price_update_interval_key), "300")); // 5 minutes = 300

        // Example: a 300 s interval with MainActivity active gives 300000 ms; otherwise the
        // background alert delay is added. Setting latency and deadline to the same value runs the
        // job at that point, not within a window.
        long scheduleAfterMillis = updateInterval * 1000 + (MainActivity.isActive ? 0 : AppUtils.getBackgroundAlertDelay());
        jobBuilder.setMinimumLatency(scheduleAfterMillis);
        jobBuilder.setOverrideDeadline(scheduleAfterMillis);
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobBuilder.setPersisted(true);
        Log.d("robin_job_normal", "Job scheduled here");
        StockAppApplication.getJobScheduler().schedule(jobBuilder.build());
    }

    public static void updateRefreshSchedule() {
        boolean doRepeatRefresh = StockAppApplication.getDefaultPrefs()
                .getBoolean(StockAppApplication.getContext().getString(R.string.pref_alert_checkbox_key), true); // By default repeated refresh is on

        Log.d("robin_job", "add repeat data refresh checked = " + doRepeatRefresh);
        // Both the handler loop and the main job are stopped first, so only the branch chosen
        // below stays armed.
        refreshHandler.removeCallbacks(refreshRunnable);
        // Main refresh job should be canceled all the time. We will schedule it again when required.
        StockAppApplication.getJobScheduler().cancel(JOB_ID);
        if(doRepeatRefresh) {
            scheduleJob();
            // Hourly watchdog that re-arms the main job if it went missing.
            ComponentName watchdog = new ComponentName(StockAppApplication.getContext(), HourlyExtraJobService.class);
            StockAppApplication.getJobScheduler().schedule(new JobInfo.Builder(ALT_JOB_ID, watchdog)
                    .setPeriodic(DateUtils.HOUR_IN_MILLIS).setPersisted(true).build());
        } else {
            // Starts the handler loop immediately; it keeps reposting itself until removed.
            refreshHandler.post(refreshRunnable);
            StockAppApplication.getJobScheduler().cancel(ALT_JOB_ID);
        }
    }

}
