/*
 * Builds a quote URL for tickers and parses the reply into stocks.
 */
package com.dorrito.stockapp.stockapi;

import java.util.List;

public interface IStockMapping {
    String buildUrl(List<String> stockTickerNameList);
    List<Stock> parseResponse(String json);
}
