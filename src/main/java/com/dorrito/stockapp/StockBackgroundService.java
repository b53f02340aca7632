/*
 * Bound and started service with no work of its own: starting it logs, shows a toast and asks the
 * system to restart it if killed (START_STICKY), and binding returns an empty LocalBinder.
 */
package com.dorrito.stockapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class StockBackgroundService extends Service {
	private IBinder binder = new LocalBinder();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		Log.d("alex_here_service", "service is stopped");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("alex_here_service", "service is started");
		Toast.makeText(getApplicationContext(), "service started", Toast.LENGTH_LONG).show();
		// Sticky: the system recreates the service after killing it, calling onStartCommand again
		// with a null intent.
		return START_STICKY;
	}

	/**
	 * Gives binders no methods; it only lets clients confirm the bind.
	 */
	public class LocalBinder extends Binder {

	}
}
