/*
 * Builds a batch quote URL for several tickers and turns the JSON reply into Stock objects, one
 * YahooAPIStock per result. buildUrl and parseResponse are the two IStockMapping calls, used in
 * that order around a request made elsewhere. mapStock copies each result's fields into a
 * YahooAPIStock as text, and getValueOrEmpty supplies an empty string for absent keys.
 * parseResponse logs JSON errors and never throws them, so the worst case is an empty list.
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

public class YahooAPIStockMapping implements IStockMapping {

    /**
     * Missing keys give "". Present values go through String.valueOf, so 42 becomes "42", true
     * becomes "true" and a JSON null becomes "null".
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
     * Only symbol is required: getString throws JSONException when it is missing, and the caller
     * decides what to do. The name falls back from longName to shortName to the symbol itself.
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
        // Every ticker is followed by a comma, so ["AAPL", "MSFT"] gives "AAPL,MSFT," and an empty
        // list gives an empty symbols value.
        StringBuilder tickerBuilder = new StringBuilder();
        for (String ticker : tickers) {
            tickerBuilder.append(ticker).append(",");
        }

        String finalTicker = tickerBuilder.toString();
        try {
            // Encoding turns the commas into %2C, so the example above is sent as AAPL%2CMSFT%2C.
            finalTicker = URLEncoder.encode(finalTicker, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format(
                "https://mobile-query.finance.yahoo.com/v6/finance/quote?lang=en-US&region=US&corsDomain=finance.yahoo.com&symbols=%s",
                finalTicker);
        return url;
    }

    @Override
    public ArrayList<Stock> parseResponse(String response) {
        ArrayList<Stock> stocks = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jArray = jsonObject.getJSONObject("quoteResponse").getJSONArray("result");

            // With two or more results, each one is mapped separately. A result that fails to map
            // is replaced by a Stock with ticker EmptyTicker, so the list keeps one entry per
            // result.
            if (jArray.length() > 1) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject obj = jArray.getJSONObject(i);
                        Stock stock = mapStock(obj);
                        stocks.add(stock);
                    } catch (JSONException e) {
                        Logger.getLogger(YahooAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
                        // handle single stock error.
                        Stock emptyStock = new Stock("EmptyTicker");
                        stocks.add(emptyStock);
                    }
                }
            } else {
                // A single result is mapped without that fallback. A mapping error here leaves the
                // list empty, and so does an empty result array, where getJSONObject(0) throws.
                Stock stock = mapStock(jArray.getJSONObject(0));
                stocks.add(stock);
            }
        } catch (JSONException e) {
            // Also reached when the body is not JSON or lacks quoteResponse.result; any stocks
            // already added are still returned.
            Logger.getLogger(YahooAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
        }

        return stocks;
    }
}
