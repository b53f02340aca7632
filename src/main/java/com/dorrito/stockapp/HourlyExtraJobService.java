/*
 * Periodic watchdog job that checks whether the main stock refresh job
 * (StockRefreshScheduler.JOB_ID) is still pending and reschedules it if alerts are enabled. All
 * the work is synchronous, so it returns false to say it is done.
 */
package com.dorrito.stockapp;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.util.Log;

import java.util.List;

public class HourlyExtraJobService extends JobService {
	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d("alex_job_extra","Hourly job check coming");
		boolean isJobPresent = false;
		JobScheduler jobScheduler = StockAppApplication.getJobScheduler();
		List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
		for (JobInfo job : pendingJobs) {
			if (job.getId() == StockRefreshScheduler.JOB_ID) {
				Log.d("alex_job_extra","Main Job already present");
				isJobPresent = true;
				break;
			}
		}

		if (!isJobPresent) {
			// The alert checkbox pref defaults to true, so the job is rescheduled unless the user
			// turned alerts off.
			boolean alertStatus = StockAppApplication.getDefaultPrefs()
					.getBoolean(getString(R.string.pref_alert_checkbox_key), true);
			if (alertStatus) {
				StockRefreshScheduler.scheduleJob();
			}
			Log.d("alex_job_extra","Main Job absent, adding new job here");
		}
		// Work finished on this thread; no jobFinished call is needed.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
