package com.dorrito.stockapp.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.fragments.SubscriptionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.resetProcessState();
        server = TestApp.startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // The looper is idled so the subscription page on page 2 is created before any test looks
        // for it.
        TestApp.idleMain();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private SubscriptionFragment page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SubscriptionFragment) {
                return (SubscriptionFragment) fragment;
            }
        }
        throw new AssertionError("no subscription page");
    }

    @Test
    public void unpaidPageShowsPricesAndBuyNowStartsTheFlow() throws Exception {
        RadioButton month = page().getView().findViewById(R.id.month_radio);
        RadioButton year = page().getView().findViewById(R.id.year_radio);
        TextView trial = page().getView().findViewById(R.id.trial_msgView);
        // Prices arrive asynchronously, so the test waits for the monthly label before checking
        // the others. The trial length is shown as the raw period string P7D.
        TestApp.waitFor(() -> month.getText().toString().equals("$2.99 / month"));
        assertEquals("$19.99 / year", year.getText().toString());
        assertEquals("Free trial for P7D, then $2.99 per month", trial.getText().toString());
        // Choosing the year plan rewrites the trial text with the yearly price.
        year.performClick();
        assertEquals("Free trial for P7D, then $19.99 per year", trial.getText().toString());

        // The user starts without premium; buy now does not complete here, so a failure toast
        // shows and no plan becomes active.
        assertFalse(BillingManager.getInstance().isPremium());
        ((Button) page().getView().findViewById(R.id.buy_now)).performClick();
        TestApp.idleMain();
        assertTrue(ShadowToast.showedToast("Payment not completed"));
        assertFalse(BillingManager.getInstance().hasMonthlyOrPremium1());
        // The failed purchase re-queries the products, which selects the current (monthly) plan again.
        TestApp.waitFor(month::isChecked);
    }

    /** Reports one purchase through the page's billing helper, as the billing client would (test code only). */
    private void report(String sku, String token) throws Exception {
        // purchaseHelper is private and is reached by reflection; response code 0 is the billing
        // library's OK code.
        Field helper = SubscriptionFragment.class.getDeclaredField("purchaseHelper");
        helper.setAccessible(true);
        ((BillingManager2) helper.get(page())).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(TestApp.purchase(sku, token)));
        TestApp.idleMain();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_description)).getText().toString();
    }

    @Test
    public void menuOffersThePremiumInfoAndTheOneTimePass() throws Exception {
        RadioButton month = page().getView().findViewById(R.id.month_radio);
        TestApp.waitFor(() -> month.getText().toString().equals("$2.99 / month"));
        // The one-time pass item is visible to a user without premium.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_one_time_pass).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_subscription_info);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info.startsWith("Premium lifts the free limits"));
        // The info text must start with the premium summary and contain no '%'.
        assertFalse(info.contains("%"));
        shadowOf(activity).clickMenuItem(R.id.action_one_time_pass);
        // The pass dialog reuses month_radio to show its one-month price.
        RadioButton passMonth = ShadowDialog.getLatestDialog().findViewById(R.id.month_radio);
        assertEquals("One month: $1.99", passMonth.getText().toString());
    }

    @Test
    public void passCountsOnceAndItsEndAndALapseAreTold() throws Exception {
        // day is the number of milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        // A monthly pass stores an expiry about 30 days ahead as a string of epoch milliseconds,
        // and a later report for another product must leave it between 29 and 31 days.
        report("monthly_pass199", "p1");
        report("premium_custom_ringtone", "r1");
        long expiry = Long.parseLong(Prefs.getString("com.dorrito.stockapp.pref.one_time_pass_expiry", "0"));
        assertTrue(expiry > now + 29 * day && expiry < now + 31 * day);

        // With the expiry two days away, the next report shows the subscription info dialog.
        Prefs.putString("com.dorrito.stockapp.pref.one_time_pass_expiry", String.valueOf(now + 2 * day));
        report("premium_custom_ringtone", "r1");
        assertEquals(activity.getString(R.string.subscription_info_msg), dialogText());

        // With the expiry half a day past, the next report tells the user the subscription has
        // expired.
        Prefs.putString("com.dorrito.stockapp.pref.one_time_pass_expiry", String.valueOf(now - day / 2));
        report("premium_custom_ringtone", "r1");
        assertEquals("Your subscription has expired", dialogText());
    }

    @Test
    public void reportedPurchaseIsAcknowledgedAndLiftsTheLimits() throws Exception {
        // A reported monthly premium purchase shows a toast, turns on both premium checks and
        // relabels the buy button.
        report("premium_monthly299", "t1");

        assertTrue(ShadowToast.showedToast("Premium purchased"));
        assertTrue(BillingManager.getInstance().isPremium());
        assertTrue(BillingManager.getInstance().hasMonthlyOrPremium1());
        assertEquals("Premium purchased", ((Button) page().getView().findViewById(R.id.buy_now)).getText().toString());
    }
}
