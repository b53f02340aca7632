/*
 * Feeds YahooAPIStockMapping.parseResponse a fixed response of three quotes and checks that each
 * one becomes a Stock, in order. The middle quote has no symbol, yet it is kept, and its ticker
 * reads "EmptyTicker" instead of the entry being dropped. The name comes from longName in the
 * first quote and from shortName in the last.
 */
package com.dorrito.stockapp.stockapi;

import static org.junit.Assert.assertEquals;

import com.dorrito.stockapp.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YahooAPIStockMappingTest {

    @Before
    public void setUp() {
        TestApp.resetProcessState();
    }

    @Test
    public void parsesEachQuoteAndMarksAnUnreadableOne() {
        String response = "{\"quoteResponse\":{\"result\":["
                + "{\"symbol\":\"AAPL\",\"longName\":\"Apple Inc.\",\"regularMarketPrice\":192.5},"
                + "{\"shortName\":\"no symbol\"},"
                + "{\"symbol\":\"MSFT\",\"shortName\":\"Microsoft\",\"regularMarketPrice\":415.2}]}}";

        List<Stock> stocks = new YahooAPIStockMapping().parseResponse(response);

        assertEquals(3, stocks.size());
        YahooAPIStock apple = (YahooAPIStock) stocks.get(0);
        assertEquals("Apple Inc.", apple.getStockName());
        assertEquals(192.5, apple.getLastTradePrice(), 0.0);
        assertEquals("EmptyTicker", stocks.get(1).getTicker());
        assertEquals("Microsoft", ((YahooAPIStock) stocks.get(2)).getStockName());
    }
}
