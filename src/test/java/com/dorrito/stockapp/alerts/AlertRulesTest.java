/*
 * Tests the evaluate rules of four alert types against quotes made by quote(). quote() sets price,
 * daily change percent and volume, and fixes the ten-day volume average at 1000 and the
 * three-month one at 2000. Each evaluate call sets the alert's message and direction, which the
 * tests read right after.
 */
package com.dorrito.stockapp.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.stockapi.YahooAPIStock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    @Before
    public void setUp() {
        TestApp.resetProcessState();
    }

    private static YahooAPIStock quote(double price, double changePercent, double volume) {
        YahooAPIStock stock = new YahooAPIStock("AAPL");
        // Values go in as strings, the form the quote's setters take.
        stock.setLastTradePrice(String.valueOf(price));
        stock.setChangePercent(String.valueOf(changePercent));
        stock.setVolume(String.valueOf(volume));
        stock.setTenDayVolumeAvg("1000");
        stock.setThreeMonthVolumeAvg("2000");
        return stock;
    }

    @Test
    public void priceAlertTriggersAtOrAboveHighAndBelowLow() {
        // Low 100, high 200: 150 lies between and gives the not-triggered message, 200 triggers as
        // a rise because the high is inclusive, and 99.5 triggers as a fall. With no low, a price
        // of 50 does not trigger.
        SimplePriceAlert alert = new SimplePriceAlert("AAPL", "W1", 100.0, 200.0);
        assertFalse(alert.evaluate(quote(150, 0, 0)));
        assertEquals("Alert not triggered", alert.getAlertMessage());
        assertTrue(alert.evaluate(quote(200, 0, 0)));
        assertTrue(alert.isPositive());
        assertEquals("Price rose above 200, now 200", alert.getAlertMessage());
        assertTrue(alert.evaluate(quote(99.5, 0, 0)));
        assertFalse(alert.isPositive());
        assertEquals("Price fell below 100, now 99.5", alert.getAlertMessage());
        assertFalse(new SimplePriceAlert("AAPL", "W1", null, 200.0).evaluate(quote(50, 0, 0)));
    }

    @Test
    public void dailyPercentAlertNeedsAMoveBeyondItsLimits() {
        // Low 2 and high 3 bound the daily change strictly: 3.0 and -2.0 sit on the bounds and do
        // not trigger, while 3.5 and -2.5 pass them. The low appears negated as -2% in the
        // message.
        SimpleDailyPercentChangeAlert alert = new SimpleDailyPercentChangeAlert("AAPL", "W1", 2.0, 3.0);
        assertFalse(alert.evaluate(quote(1, 3.0, 0)));
        assertFalse(alert.evaluate(quote(1, -2.0, 0)));
        assertTrue(alert.evaluate(quote(1, 3.5, 0)));
        assertEquals("Daily change rose above 3%, now 3.5%", alert.getAlertMessage());
        assertTrue(alert.evaluate(quote(1, -2.5, 0)));
        assertFalse(alert.isPositive());
        assertEquals("Daily change fell below -2%, now -2.5%", alert.getAlertMessage());
    }

    @Test
    public void netPercentAlertMeasuresFromTheBasePrice() {
        // Base 50 with 10% each way: 54 is +8% and stays quiet, while 56 is +12% and 44 is -12%,
        // both beyond 10%.
        NetPercentChangeAlert alert = new NetPercentChangeAlert("AAPL", "W1", 50.0, 10.0, 10.0);
        assertFalse(alert.evaluate(quote(54, 0, 0)));
        assertTrue(alert.evaluate(quote(56, 0, 0)));
        assertEquals("Net change rose above 10%, now 12%", alert.getAlertMessage());
        assertTrue(alert.evaluate(quote(44, 0, 0)));
        assertEquals("Net change fell below -10%, now -12%", alert.getAlertMessage());
    }

    @Test
    public void volumeAlertReportsOnlyTheAveragesItCrossesNow() {
        // Both limits are 50% over the averages of 1000 and 2000. 1400 is only 40% over the
        // ten-day average, and 3100 is 210% and 55% over the two. 1600 is 60% over the ten-day but
        // under the three-month, so only the ten-day is named; isPositive is false for this quote,
        // whose daily change is -1.
        SimpleVolumePercentAlert alert = new SimpleVolumePercentAlert("AAPL", "W1", 50.0, 50.0);
        assertFalse(alert.evaluate(quote(1, 1, 1400)));
        assertTrue(alert.evaluate(quote(1, 1, 3100)));
        assertEquals("Volume is above its 10-day and 3-month averages", alert.getAlertMessage());
        assertTrue(alert.evaluate(quote(1, -1, 1600)));
        assertFalse(alert.isPositive());
        assertEquals("Volume is 50% above its 10-day average", alert.getAlertMessage());
    }
}
