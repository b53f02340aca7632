/*
 * A process-wide singleton that offers one background worker thread and a main-thread Handler.
 * Runnables given to execute run one at a time, in the order submitted. post and postDelayed queue
 * onto the main looper.
 */
package com.dorrito.stockapp;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static AppExecutors instance;
    private ExecutorService backgroundExecutor;
    private Handler mainHandler;

    private AppExecutors() {
        backgroundExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * Built on the first post, so the application context is read only then.
     */
    private void ensureMainHandler() {
        if(mainHandler == null) {
            mainHandler = new Handler(StockAppApplication.getContext().getMainLooper());
        }
    }

    public static AppExecutors getInstance() {
        if(instance == null) {
            synchronized (AppExecutors.class) {
                if(instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /**
     * delay is in milliseconds.
     */
    public void postDelayed(Runnable runnable, int delay) {
        ensureMainHandler();
        mainHandler.postDelayed(runnable, delay);
    }

    public void post(Runnable runnable) {
        ensureMainHandler();
        mainHandler.post(runnable);
    }
}
