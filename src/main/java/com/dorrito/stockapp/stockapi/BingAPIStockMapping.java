/*
 * Turns a list of tickers into a Bing quote request URL, and turns the JSON reply into stocks.
 * buildUrl translates tickers through tickerIdentifierMap. parseResponse reads the Rtd array,
 * using a short parse when there are several entries and a detailed parse when there is a single
 * one. Parse errors are logged as warnings rather than thrown.
 */
package com.dorrito.stockapp.stockapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BingAPIStockMapping implements IStockMapping {
    
    /**
     * Maps a ticker to the symbol sent in rtSymbols; this class never fills it, so it has to be
     * set before buildUrl is called.
     */
    HashMap<String, String> tickerIdentifierMap;

    /**
     * Every key read here must exist with the right type, or getString or getDouble throws
     * JSONException; with parseDetailed, the twelve extra keys from Cmp to Cur become required
     * too. Doubles are stored via String.valueOf, so 101 becomes "101.0".
     */
    private Stock parseStock(JSONObject stockJSONObject, boolean parseDetailed) throws JSONException {
        String name = stockJSONObject.getString("Sym");
        BingAPIStock stock = new BingAPIStock(name);
        stock.setStockExchange(stockJSONObject.getString("E2"));
        stock.setLastTradePrice(String.valueOf(stockJSONObject.getDouble("Lp")));
        stock.setLastTradeTime(stockJSONObject.getString("Lt"));
        stock.setLastTradeDate(stockJSONObject.getString("Ld"));
        stock.setChange(String.valueOf(stockJSONObject.getDouble("Ch")));
        stock.setChangePercent(String.valueOf(stockJSONObject.getDouble("Chp")));

        if (parseDetailed) {
            stock.setStockName(stockJSONObject.getString("Cmp"));
            stock.setDailyHigh(String.valueOf(stockJSONObject.getDouble("Dh")));
            stock.setDailyLow(String.valueOf(stockJSONObject.getDouble("Dl")));
            stock.setYearlyHigh(String.valueOf(stockJSONObject.getDouble("Yh")));
            stock.setYearlyLow(String.valueOf(stockJSONObject.getDouble("Yl")));
            stock.setAskPrice(String.valueOf(stockJSONObject.getDouble("Ask")));
            stock.setAskSize(String.valueOf(stockJSONObject.getDouble("AskSize")));
            stock.setBidPrice(String.valueOf(stockJSONObject.getDouble("Bid")));
            stock.setBidSize(String.valueOf(stockJSONObject.getDouble("BidSize")));
            stock.setOpenPrice(String.valueOf(stockJSONObject.getDouble("Op")));
            stock.setPreviousClosePrice(String.valueOf(stockJSONObject.getDouble("Pp")));
            stock.setCurrency(stockJSONObject.getString("Cur"));
        }
        return stock;
    }

    @Override
    public String buildUrl(List<String> stockTickerNameList) {
        StringBuilder builder = new StringBuilder();
        for (String tickerName : stockTickerNameList) {
            builder.append(tickerIdentifierMap.get(tickerName));
            builder.append(",");
        }
        // The identifiers are joined with a trailing comma, so x and y give rtSymbols=x,y, and the
        // text is not URL-encoded.
        return String.format("https://phone.finance.services.appex.bing.com/Market.svc/M-TodayEquityV4?rtSymbols=%s",
                    builder.toString());
    }

    @Override
    public ArrayList<Stock> parseResponse(String json) {
        ArrayList<Stock> stockList = new ArrayList<>();
        try {
            JSONObject stocksJSONObject = new JSONObject(json);
            JSONArray stocksArrayList = stocksJSONObject.getJSONArray("Rtd");

            // Two or more entries use the short parse, with a placeholder for each entry that
            // fails. Exactly one entry gets the detailed parse, and its failure falls to the outer
            // catch and returns an empty list. An empty Rtd array also ends that way, since index
            // 0 throws.
            if(stocksArrayList.length() > 1) {
                for (int i = 0; i < stocksArrayList.length(); i++) {
                    // an entry that cannot be parsed keeps its slot as a placeholder
                    try {
                        Stock stock = parseStock(stocksArrayList.getJSONObject(i), false);
                        stockList.add(stock);
                    } catch (JSONException e) {
                        Logger.getLogger(BingAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
                        stockList.add(new Stock("EmptyTicker"));
                    }
                }
            } else {
                Stock stock = parseStock(stocksArrayList.getJSONObject(0), true);
                stockList.add(stock);
            }
        } catch (JSONException e) {
            Logger.getLogger(BingAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
        }
        return stockList;
    }
}
