/*
 * Searches Yahoo's v1 finance search endpoint for free text and returns matching SearchAPIStock
 * entries, leaving out options and futures. search builds the URL, fetches it synchronously
 * through APIExecutor, and passes the body text to parseQuotes. Failures are logged rather than
 * thrown.
 */
package com.dorrito.stockapp.stockapi;

import com.dorrito.stockapp.serverapis.APIExecutor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSearcherYahooV2 {

    /**
     * The encoded query goes into q, with quotesCount=10 and newsCount=0 fixed in the URL; e.g.
     * "tesla motors" is sent as q=tesla+motors.
     */
    private String buildSearchUrl(String query) {
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(
                "https://query1.finance.yahoo.com/v1/finance/search?q=%s&quotesCount=10&newsCount=0",
                query);
        return url;
    }

    private ArrayList<SearchAPIStock> parseQuotes(String response) {
        // Null is returned if the body is not JSON or has no quotes array.
        ArrayList<SearchAPIStock> stocks = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jArray = jsonObject.getJSONArray("quotes");
            stocks = new ArrayList<SearchAPIStock>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = (JSONObject) jArray.get(i);
                // getString throws when symbol, shortname, exchange or quoteType is missing. That
                // stops the loop, and only the earlier entries are kept.
                SearchAPIStock stock = new SearchAPIStock(obj.getString("symbol"));
                stock.setName(obj.getString("shortname"));
                stock.setExchange(obj.getString("exchange"));
                stock.setSecurityType(formatQuoteType(obj.getString("quoteType")));
                // The comparison ignores case, so the filter matches whether or not
                // formatQuoteType changed the letters.
                if (!stock.getSecurityType().equalsIgnoreCase("Option") && !stock.getSecurityType().equalsIgnoreCase("Future")) {
                    stocks.add(stock);
                }
            }
        } catch (JSONException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.toString(), e);
        }
        return stocks;
    }

    /**
     * Capitalizes only the first letter, e.g. EQUITY becomes Equity and MUTUALFUND becomes
     * Mutualfund. Null and one-character values come back unchanged.
     */
    String formatQuoteType(String raw) {
        if (raw == null) return raw;
        if (raw.length() < 2) return raw;
        return raw.substring(0, 1).toUpperCase() + raw.substring(1).toLowerCase();
    }

    public ArrayList<SearchAPIStock> search(String query) {
        // Stays an empty list if the request or body read throws before parseQuotes returns.
        ArrayList<SearchAPIStock> stocks = new ArrayList<SearchAPIStock>();

        try {
            APIExecutor apiExecutor = APIExecutor.getInstance();
            // synchronous call.
            stocks = parseQuotes(apiExecutor.executeSync(
                    "GET",
                    buildSearchUrl(query))
                    .body().string());
        } catch (Exception e) {
            Logger.getLogger(StockDownloader.class.getName()).log(Level.SEVERE, e.toString(), e);
        }
        return stocks;
    }


}
