/*
 * Builds a Google quote URL from raw tickers and parses the reply into GoogleAPIStock objects.
 * parseResponse strips the text before the JSON, then parses each array entry, keeping a
 * placeholder slot for each entry that fails. A reply whose array cannot be parsed yields an empty
 * list.
 */
package com.dorrito.stockapp.stockapi;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAPIStockMapping implements IStockMapping {

    /**
     * Each value is copied as its string, so no number formatting happens; every key except div
     * must be present, or JSONException is thrown.
     */
    private Stock parseStock(JSONObject stockJSONObject) throws JSONException {
        String name = stockJSONObject.getString("t");
        GoogleAPIStock stock = new GoogleAPIStock(name);
        stock.setStockExchange(stockJSONObject.getString("e"));
        stock.setLastTradePrice(stockJSONObject.getString("l_cur"));
        stock.setLastTradeTime(stockJSONObject.getString("lt"));
        stock.setChange(stockJSONObject.getString("c"));
        stock.setChangePercent(stockJSONObject.getString("cp"));
        stock.setLastTradeSize(stockJSONObject.getString("s"));
        stock.setPreviousClosePrice(stockJSONObject.getString("pcls_fix"));
        if (stockJSONObject.has("div"))
            stock.setDividend(stockJSONObject.getString("div"));
        return stock;
    }

    @Override
    public String buildUrl(List<String> stockTickerNameList) {
        StringBuilder builder = new StringBuilder();
        for (String tickerName : stockTickerNameList) {
            builder.append(tickerName);
            builder.append(",");
        }
        // Tickers go in as given, comma-joined with a trailing comma: [A, B] gives q=A,B,.
        return String.format("http://finance.google.com/finance/info?client=ig&q=%s",
                builder.toString());
    }

    @Override
    public ArrayList<Stock> parseResponse(String json) {
        ArrayList<Stock> stockList = new ArrayList<>();
        try {
            // The JSON is taken as the text after the first "//": a reply of "// [{...}]" splits
            // into an empty string and " [{...}]".
            String[] strings = json.split("//");

            JSONArray stockArrayList = new JSONArray(strings[1]);
            // A bad entry keeps its slot as an "EmptyTicker" placeholder, as in the other mappings.
            for (int i = 0; i < stockArrayList.length(); i++) {
                try {
                    Stock stock = parseStock(stockArrayList.getJSONObject(i));
                    stockList.add(stock);
                } catch (JSONException e) {
                    Logger.getLogger(GoogleAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
                    stockList.add(new Stock("EmptyTicker"));
                }
            }
        } catch (JSONException e) {
            Logger.getLogger(GoogleAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
        }

        return stockList;
    }
}
