package com.dorrito.stockapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrito.stockapp.activities.MainActivity;

import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.serverapis.alert.AlertPrefs;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stockapp.stubs.StandInServer;

/**
 * Test helpers. Robolectric keeps static fields between tests of one run, while the app's
 * singletons belong to one process: they are cleared for each test and on a simulated restart.
 */
public final class TestApp {
    private TestApp() {
    }

    public static void resetProcessState() {
        setStatic(WatchlistManager.class, "cInstance", null);
        setStatic(AlertStore.class, "instance", null);
        setStatic(AlertPrefs.class, "cInstance", null);
        setStatic(AlertAPIImpl.class, "cInstance", null);
        setStatic(AppExecutors.class, "instance", null);
        setStatic(com.dorrito.stockapp.billing.BillingManager.class, "instance", null);
        setStatic(Prefs.class, "prefs", StockAppApplication.getDefaultPrefs());
        com.dorrito.stockapp.activities.MainActivity.isActive = false;
        com.dorrito.stockapp.activities.MainActivity.isPaused = false;
        com.dorrito.stockapp.activities.NotificationHistoryActivity.isVisible = false;
    }

    /** A new process on the same device: statics are rebuilt from the database and prefs. */
    public static void restart() {
        setStatic(StockAppApplication.class, "defaultPrefs", null);
        RuntimeEnvironment.getApplication().onCreate();
        resetProcessState();
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer(0, Paths.get("stubs/server/stocks.json")).start();
        System.setProperty("stockapp.server", server.url());
        return server;
    }

    /** A purchased item as the billing client describes it (test code only). */
    public static com.android.billingclient.api.Purchase purchase(String sku, String token) throws Exception {
        return new com.android.billingclient.api.Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":1}", "");
    }

    /** Reports a purchase of this SKU as the billing client would (test code only). */
    public static void reportPurchase(String sku) throws Exception {
        com.dorrito.stockapp.billing.BillingManager.getInstance().getPurchaseListener()
                .onPurchasesUpdated(java.util.Collections.singletonList(purchase(sku, "token-" + sku)));
    }

    /** Waits for the background work queued so far (the executor runs one task at a time). */
    public static void drainBackground() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        AppExecutors.getInstance().execute(done::countDown);
        done.await();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleMain();
        }
        org.junit.Assert.assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The ticker texts of the current watchlist's rows. */
    public static List<String> rows(MainActivity activity) {
        ViewPager watchlists = activity.findViewById(R.id.viewpager);
        layout(activity.getWindow().getDecorView());
        RecyclerView list = null;
        for (int i = 0; i < watchlists.getChildCount(); i++) {
            View page = watchlists.getChildAt(i);
            RecyclerView candidate = page.findViewById(R.id.recycler_view);
            if (candidate != null && page.getLeft() == watchlists.getScrollX()) {
                list = candidate;
            }
        }
        List<String> tickers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView ticker = list.getChildAt(i).findViewById(R.id.ticker);
            if (ticker != null) {
                tickers.add(ticker.getText().toString());
            }
        }
        return tickers;
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
