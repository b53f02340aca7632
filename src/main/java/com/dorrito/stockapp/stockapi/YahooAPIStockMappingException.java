/*
 * Fetches one ticker's quote through Yahoo's options endpoint and maps it into a single
 * YahooAPIStock. buildUrl uses only the first ticker in the list. parseResponse reads the quote
 * object nested in optionChain.result and maps it field by field into a YahooAPIStock. The
 * returned list holds at most one Stock, and JSON errors are logged rather than thrown.
 */
package com.dorrito.stockapp.stockapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooAPIStockMappingException implements IStockMapping {
    /**
     * Absent keys yield "". Present values are turned into text with String.valueOf, so a JSON
     * number 3.5 becomes "3.5" and a JSON null becomes "null".
     */
    private String getValueOrEmpty(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return String.valueOf(jsonObject.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Throws JSONException when symbol is missing; every other field is optional. The name falls
     * back from longName to shortName to the symbol.
     */
    private Stock mapStock(JSONObject obj) throws JSONException {
        String ticker = obj.getString("symbol");
        YahooAPIStock stock = new YahooAPIStock(ticker);
        if (obj.has("longName")) {
            stock.setStockName(obj.getString("longName"));
        } else if (obj.has("shortName")) {
            stock.setStockName(obj.getString("shortName"));
        } else {
            stock.setStockName(obj.getString("symbol"));
        }
        stock.setStockExchange(getValueOrEmpty(obj, "fullExchangeName"));
        stock.setLastTradePrice(getValueOrEmpty(obj, "regularMarketPrice"));
        stock.setChange(getValueOrEmpty(obj, "regularMarketChange"));
        stock.setChangePercent(getValueOrEmpty(obj, "regularMarketChangePercent"));
        stock.setDailyHigh(getValueOrEmpty(obj, "regularMarketDayHigh"));
        stock.setDailyLow(getValueOrEmpty(obj, "regularMarketDayLow"));
        stock.setYearlyHigh(getValueOrEmpty(obj, "fiftyTwoWeekHigh"));
        stock.setYearlyLow(getValueOrEmpty(obj, "fiftyTwoWeekLow"));
        stock.setAskPrice(getValueOrEmpty(obj, "ask"));
        stock.setAskSize(getValueOrEmpty(obj, "askSize"));
        stock.setBidPrice(getValueOrEmpty(obj, "bid"));
        stock.setBidSize(getValueOrEmpty(obj, "bidSize"));
        stock.setOpenPrice(getValueOrEmpty(obj, "regularMarketOpen"));
        stock.setPreviousClosePrice(getValueOrEmpty(obj, "regularMarketPreviousClose"));
        stock.setCurrency(getValueOrEmpty(obj, "currency"));
        stock.setSecurityType(getValueOrEmpty(obj, "quoteType"));
        stock.setTenDayVolumeAvg(getValueOrEmpty(obj, "averageDailyVolume10Day"));
        stock.setThreeMonthVolumeAvg(getValueOrEmpty(obj, "averageDailyVolume3Month"));
        stock.setVolume(getValueOrEmpty(obj, "regularMarketVolume"));
        stock.setPostMarketPrice(getValueOrEmpty(obj, "postMarketPrice"));
        stock.setPostMarketChange(getValueOrEmpty(obj, "postMarketChange"));
        stock.setPostMarketChangePercent(getValueOrEmpty(obj, "postMarketChangePercent"));
        stock.setPreMarketPrice(getValueOrEmpty(obj, "preMarketPrice"));
        stock.setPreMarketChange(getValueOrEmpty(obj, "preMarketChange"));
        stock.setPreMarketChangePercent(getValueOrEmpty(obj, "preMarketChangePercent"));
        stock.setMarketState(getValueOrEmpty(obj, "marketState"));
        stock.setPriceEarningRatio(getValueOrEmpty(obj, "trailingPE"));
        stock.setEarningsTimeStamp(getValueOrEmpty(obj, "earningsTimestamp"));
        stock.setFiftyDayAverage(getValueOrEmpty(obj, "fiftyDayAverage"));
        stock.setTwoHundredDayAverage(getValueOrEmpty(obj, "twoHundredDayAverage"));
        return stock;
    }

    @Override
    public String buildUrl(List<String> tickers) {
        // Only the first ticker is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException, which this method does not catch.
        String ticker = tickers.get(0);
        try {
            ticker = URLEncoder.encode(ticker, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded ticker becomes the last path segment. For example, BRK-B gives
        // .../v7/finance/options/BRK-B, since letters and hyphens are left as they are.
        String url = String.format(
                "https://query2.finance.yahoo.com/v7/finance/options/%s",
                ticker);
        return url;
    }

    @Override
    public ArrayList<Stock> parseResponse(String response) {
        ArrayList<Stock> stocks = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject optionChain = jsonObject.getJSONObject("optionChain");
            JSONArray jArray = optionChain.getJSONArray("result");
            JSONObject jsonQuoteObject = null;

            // When several results carry a quote, later ones overwrite earlier ones, so the last
            // quote found is the one mapped.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonResult = jArray.getJSONObject(i);
                if (jsonResult != null && jsonResult.has("quote")) {
                    jsonQuoteObject = jsonResult.getJSONObject("quote");
                }
            }

            // If no result has a quote, the list stays empty. A quote that fails to map is
            // replaced by a Stock with ticker EmptyTicker, so callers get exactly one entry
            // whenever a quote was found.
            if (jsonQuoteObject != null) {
                try {
                    Stock stock = mapStock(jsonQuoteObject);
                    stocks.add(stock);
                } catch (JSONException e) {
                    Logger.getLogger(YahooAPIStockMappingException.class.getName()).log(Level.WARNING, e.toString(), e);
                    // handle single stock error.
                    Stock emptyStock = new Stock("EmptyTicker");
                    stocks.add(emptyStock);
                }
            }
        } catch (JSONException e) {
            // Reached when the body is not JSON or lacks optionChain.result, in which case the
            // empty list is returned.
            Logger.getLogger(YahooAPIStockMappingException.class.getName()).log(Level.WARNING, e.toString(), e);
        }
        return stocks;
    }
}
