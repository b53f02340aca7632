/*
 * Searches Yahoo's autocomplete endpoint for free text and returns matching SearchAPIStock
 * entries, leaving out options. search builds the URL, fetches it synchronously through
 * APIExecutor on the calling thread, and passes the body text to parseResults. Failures are logged
 * rather than thrown.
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

public class StockSearcherYahoo {

    /**
     * URL-encodes the query so spaces and symbols survive the query string, e.g. "s&p 500" becomes
     * "s%26p+500".
     */
    private String buildSearchUrl(String query) {
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(
                "https://autoc.finance.yahoo.com/autoc?query=%s&region=&lang=",
                query);
        return url;
    }

    private ArrayList<SearchAPIStock> parseResults(String response) {
        // Stays null if the response is not JSON or lacks ResultSet.Result, and that null is what
        // search returns.
        ArrayList<SearchAPIStock> stocks = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jArray = jsonObject.getJSONObject("ResultSet")
                    .getJSONArray("Result");
            stocks = new ArrayList<SearchAPIStock>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = (JSONObject) jArray.get(i);
                SearchAPIStock stock = new SearchAPIStock(obj.getString("symbol"));
                stock.setName(obj.getString("name"));
                stock.setExchange(obj.getString("exchDisp"));
                stock.setSecurityType(obj.getString("typeDisp"));
                // Entries whose typeDisp is Option in any letter case are left out. A
                // JSONException on a later entry ends the loop, and the entries collected so far
                // are returned.
                if (!stock.getSecurityType().equalsIgnoreCase("Option")) {
                    stocks.add(stock);
                }
            }
        } catch (JSONException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.toString(), e);
        }
        return stocks;
    }

    public ArrayList<SearchAPIStock> search(String query) {
        // Stays an empty list when the request or body read throws before parseResults returns.
        ArrayList<SearchAPIStock> stocks = new ArrayList<SearchAPIStock>();

        try {
            APIExecutor apiExecutor = APIExecutor.getInstance();
            // synchronous call.
            stocks = parseResults(apiExecutor.executeSync(
                    "GET",
                    buildSearchUrl(query))
                    .body().string());
        } catch (Exception e) {
            Logger.getLogger(StockDownloader.class.getName()).log(Level.SEVERE, e.toString(), e);
        }
        return stocks;
    }

}
