package com.dorrito.stockapp.serverapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.alerts.SimplePriceAlert;
import com.dorrito.stockapp.serverapis.alert.AlertAPIImpl;
import com.dorrito.stockapp.serverapis.user.UserAPIImpl;
import com.dorrito.stockapp.ui.UserPrefs;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackendSyncTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // State is reset before the server starts, and the main looper is idled afterwards, so
        // each test begins from the same stored state.
        TestApp.resetProcessState();
        server = TestApp.startServer();
        TestApp.idleMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asks the backend for the user with the app's email, then blocks until a non-empty backend
     * user id has been stored; returns the email so the caller can look the user up on the server.
     */
    private String register() throws InterruptedException {
        String email = UserPrefs.getOrCreateEmailId();
        UserAPIImpl.getInstance().fetchUser(email);
        TestApp.waitFor(() -> !UserPrefs.getBackendUserId().isEmpty());
        return email;
    }

    @Test
    public void newUserIsRegisteredAndItsPreferencesAndTokenPosted() throws Exception {
        // The device token exists and is flagged as changed before registration; the test's last
        // step checks that the flag is cleared once the token has reached the server.
        assertFalse(UserPrefs.getDeviceToken().isEmpty());
        assertTrue(Prefs.getBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, false));

        String email = register();

        JsonObject user = server.userByEmail(email);
        assertEquals(UserPrefs.getBackendUserId(), user.get("userId").getAsString());
        // The token reaches the server after the user id does, so the test waits for it rather
        // than reading it straight away.
        TestApp.waitFor(() -> user.has("deviceToken"));
        assertEquals(UserPrefs.getDeviceToken(), user.get("deviceToken").getAsString());
        assertTrue(user.get("alertEnabled").getAsBoolean());
        TestApp.waitFor(() -> !Prefs.getBoolean(StockAppApplication.KEY_HAS_DEVICE_TOKEN_CHANGED, true));
    }

    @Test
    public void alertSavedBeforeTheUserIdExistsIsSentOnceItArrives() throws Exception {
        // Saved while no backend user id exists yet, with "AAPL" passed as the exchange argument.
        AlertAPIImpl.getInstance().updateAlert(new SimplePriceAlert("AAPL", "W1", 150.0, 200.0), "AAPL");
        register();
        // Nothing has been sent for W1 right after registration; the held alert only goes out
        // later.
        assertTrue(server.alertsOf(UserPrefs.getBackendUserId(), "W1").isEmpty());

        // Advancing the paused main looper by five seconds lets delayed main-thread work run,
        // after which the alert is expected on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.waitFor(() -> server.alertsOf(UserPrefs.getBackendUserId(), "W1").containsKey("AAPL"));
        JsonObject sent = server.alertsOf(UserPrefs.getBackendUserId(), "W1").get("AAPL");
        // The alert's high limit of 200.0 arrives under price.high, and the second updateAlert
        // argument arrives under exchange.
        assertEquals(200.0, sent.getAsJsonObject("price").get("high").getAsDouble(), 0.0);
        assertEquals("AAPL", sent.get("exchange").getAsString());
    }

    @Test
    public void updatedThenDeletedAlertLeavesTheBackendWithoutIt() throws Exception {
        register();
        String userId = UserPrefs.getBackendUserId();
        // A null low limit and a null exchange are accepted. The test waits for the alert to
        // appear before deleting it, so the delete acts on an alert that really exists.
        AlertAPIImpl.getInstance().updateAlert(new SimplePriceAlert("MSFT", "W2", null, 500.0), null);
        TestApp.waitFor(() -> server.alertsOf(userId, "W2").containsKey("MSFT"));
        AlertAPIImpl.getInstance().deleteStock("MSFT", "W2", false);
        TestApp.waitFor(() -> server.alertsOf(userId, "W2").isEmpty());

        AlertAPIImpl.getInstance().updateAlert(new SimplePriceAlert("AMD", "W3", 100.0, null), null);
        TestApp.waitFor(() -> server.alertsOf(userId, "W3").containsKey("AMD"));
        // Deleting the whole watchlist W3 must clear its alerts, just as deleting the single stock
        // cleared W2.
        AlertAPIImpl.getInstance().deleteWatchlist("W3");
        TestApp.waitFor(() -> server.alertsOf(userId, "W3").isEmpty());
    }

    /** A server that gives every request this status and text, counting them, and the app pointed at it. */
    private static HttpServer answering(int status, String text, AtomicInteger calls) throws java.io.IOException {
        // Port 0 lets the OS pick a free loopback port; the actual port is read back for the
        // system property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            byte[] body = text.getBytes("UTF-8");
            // The exact body length is sent, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("stockapp.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void serverErrorIsRetriedAndReportedAsAFailure() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer failing = answering(503, "{\"message\":\"unavailable\"}", calls);
        try {
            AtomicReference<Boolean> result = new AtomicReference<>();
            AtomicReference<String> text = new AtomicReference<>();
            APIExecutorServiceCommunicator.getInstance().sendRequest(new APIRequest("/user/pref", "POST", "{}"),
                    (isSuccess, body, shouldRetry) -> {
                        try {
                            text.set(body.string()); // the error log has not consumed it
                        } catch (java.io.IOException e) {
                            text.set(e.toString());
                        }
                        result.set(isSuccess);
                    });
            // Polls up to 300 times at 100 ms intervals, about 30 seconds in all, because the
            // callback fires on another thread.
            for (int i = 0; i < 300 && result.get() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(Boolean.FALSE, result.get());
            assertEquals("{\"message\":\"unavailable\"}", text.get());
            // Five requests reached the server: the first attempt plus four retries before the
            // failure was reported.
            assertEquals(5, calls.get());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void aUserReplyThatIsNotJsonIsReportedAndStoresNoId() throws Exception {
        // A 200 status with an HTML body: the request succeeds, but the reply cannot be read as
        // JSON.
        HttpServer busy = answering(200, "<html>busy</html>", new AtomicInteger());
        try {
            UserAPIImpl.getInstance().fetchUser("busy@example.com");
            // The toast is the only outward sign of the parse failure, so the test waits for it.
            TestApp.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("UserId exception came"));
            assertTrue(UserPrefs.getBackendUserId().isEmpty());
        } finally {
            busy.stop(0);
        }
    }
}
