/*
 * Helpers that read a ticker or a display name from a Stock, with special handling for
 * YahooAPIStock.
 */
package com.dorrito.stockapp;

import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.stockapi.YahooAPIStock;

public class StockUtils {

    /**
     * Stocks of any other type get the fixed string "DEF" instead of their ticker.
     */
    public static String getYahooSymbol(Stock stock) {
        if(stock instanceof YahooAPIStock) {
            return stock.getTicker();
        }
        return "DEF";
    }

    /**
     * Uses the stock name for YahooAPIStock and the ticker for other Stock types.
     */
    public static String getDisplayName(Stock stock) {
        String displayName = stock.getTicker();
        if(stock instanceof YahooAPIStock) {
            displayName = ((YahooAPIStock) stock).getStockName();
        }
        return displayName;
    }
}
