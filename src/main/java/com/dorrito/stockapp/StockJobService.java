/*
 * Scheduled job that runs a full watchlist refresh through AlertRefresher and, once the refresh
 * reports back, finishes itself and schedules the next run. This makes the job a self-repeating
 * chain.
 */
package com.dorrito.stockapp;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dorrito.stockapp.stockapi.Stock;

import java.util.ArrayList;

public class StockJobService extends JobService {

	@Override
	public boolean onStartJob(final JobParameters params) {
		AlertRefresher refreshHelper = new AlertRefresher();
		refreshHelper.setRefreshListener(new AlertRefresher.RefreshListener() {
			@Override
			public void onStocksRefreshed(ArrayList<Stock> stockList) {
				jobFinished(params, false);
				StockRefreshScheduler.scheduleJob();
			}
		});
		refreshHelper.refreshAllWatchlists();
		// True keeps the job alive until jobFinished is called from the refresh callback.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// True asks the scheduler to retry if the system stops the job before the refresh
		// completes.
		return true;
	}
}
