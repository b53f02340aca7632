/*
 * Builds request URLs for a configured stock server and parses its JSON array reply into
 * DataAPIStock objects. The constructor fixes the URL template and the API key. buildUrl fills the
 * template with the comma-joined, URL-encoded tickers, getHeaders supplies the key as a header,
 * and parseStocks sends each array element through parseStock. Besides the string fields, ratios,
 * averages, time values and the Double 52-week bounds are read as typed values through
 * getDoubleOrNull and getLongOrNull, which give null instead of throwing.
 */
package com.dorrito.stockapp.stockapi;

import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockServerAPIStockMapping implements IStockMapping {

  /**
   * A String.format pattern whose %s receives the encoded ticker list; a pattern without a
   * placeholder drops the tickers, since String.format ignores extra arguments.
   */
  private String serverURL;
  private String apiKey;

  public StockServerAPIStockMapping(String serverURL, String apiKey) {
    this.serverURL = serverURL;
    this.apiKey = apiKey;
  }

  /**
   * Goes through the value's string form, so JSON 1700000000 becomes 1700000000L. A value of 12.5,
   * or a JSON null (which becomes the text "null"), fails Long.valueOf; the failure is swallowed
   * and null is returned, just as for a missing key.
   */
  private static Long getLongOrNull(JSONObject jsonObject, String key) {
    Long longOrNull = null;

    if (jsonObject.has(key)) {
      try {
        String value = String.valueOf(jsonObject.get(key));
        longOrNull = Long.valueOf(value);
      } catch (JSONException | NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return longOrNull;
  }

  /**
   * Works the same way as getLongOrNull: 23.4 gives 23.4, while a JSON null gives the text "null"
   * and so null. Any other non-numeric text also yields null, after the stack trace is printed.
   */
  private static Double getDoubleOrNull(JSONObject jsonObject, String key) {
    Double doubleOrNull = null;

    if (jsonObject.has(key)) {
      try {
        String value = String.valueOf(jsonObject.get(key));
        doubleOrNull = Double.valueOf(value);
      } catch (JSONException | NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return doubleOrNull;
  }

  /**
   * A missing key becomes "", which DataAPIStock's numeric getters read as 0 and its text getters
   * return as is.
   */
  private String getStringOrEmpty(JSONObject jsonObject, String key) {
    String result = "";
    if (jsonObject.has(key)) {
      try {
        result = String.valueOf(jsonObject.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Only "symbol" is required, and its absence throws JSONException to parseStocks; the name falls
   * back from longName to shortName to the symbol.
   */
  private Stock parseStock(JSONObject data) throws JSONException {

    String ticker = data.getString("symbol");
    DataAPIStock stock = new DataAPIStock(ticker);

    if (data.has("longName")) {
      stock.setStockName(data.getString("longName"));
    } else if (data.has("shortName")) {
      stock.setStockName(data.getString("shortName"));
    } else {
      stock.setStockName(data.getString("symbol"));
    }

    stock.setStockExchange(getStringOrEmpty(data, "fullExchangeName"));

    stock.setLastTradePrice(getStringOrEmpty(data, "regularMarketPrice"));
    stock.setChange(getStringOrEmpty(data, "regularMarketChange"));
    stock.setChangePercent(getStringOrEmpty(data, "regularMarketChangePercent"));
    stock.setDailyHigh(getStringOrEmpty(data, "regularMarketDayHigh"));
    stock.setDailyLow(getStringOrEmpty(data, "regularMarketDayLow"));

    stock.setYearlyHigh(getStringOrEmpty(data, "fiftyTwoWeekHigh"));
    stock.setYearlyLow(getStringOrEmpty(data, "fiftyTwoWeekLow"));

    stock.setAskPrice(getStringOrEmpty(data, "ask"));
    stock.setAskSize(getStringOrEmpty(data, "askSize"));

    stock.setBidPrice(getStringOrEmpty(data, "bid"));
    stock.setBidSize(getStringOrEmpty(data, "bidSize"));

    stock.setOpenPrice(getStringOrEmpty(data, "regularMarketOpen"));
    stock.setPreviousClosePrice(getStringOrEmpty(data, "regularMarketPreviousClose"));

    stock.setCurrency(getStringOrEmpty(data, "currency"));
    stock.setSecurityType(getStringOrEmpty(data, "quoteType"));

    stock.setTenDayVolumeAvg(getStringOrEmpty(data, "averageDailyVolume10Day"));
    stock.setThreeMonthVolumeAvg(getStringOrEmpty(data, "averageDailyVolume3Month"));
    stock.setVolume(getStringOrEmpty(data, "regularMarketVolume"));

    stock.setPostMarketPrice(getStringOrEmpty(data, "postMarketPrice"));
    stock.setPostMarketChange(getStringOrEmpty(data, "postMarketChange"));
    stock.setPostMarketChangePercent(getStringOrEmpty(data, "postMarketChangePercent"));

    stock.setPreMarketPrice(getStringOrEmpty(data, "preMarketPrice"));
    stock.setPreMarketChange(getStringOrEmpty(data, "preMarketChange"));
    stock.setPreMarketChangePercent(getStringOrEmpty(data, "preMarketChangePercent"));

    stock.setMarketState(getStringOrEmpty(data, "marketState"));

    // These typed fields are null whenever their key is missing or not numeric, unlike the string
    // fields above, which fall back to "".
    stock.setTrailingPERatio(getDoubleOrNull(data, "trailingPE"));
    stock.setForwardPERatio(getDoubleOrNull(data, "forwardPE"));
    stock.setEarningsTimeInSecs(getLongOrNull(data, "earningsTimeInSecs"));
    stock.setExDividendTimeInSecs(getLongOrNull(data, "exDividendTimeInSecs"));
    stock.setFiftyDayAverage(getDoubleOrNull(data, "fiftyDayAverage"));
    stock.setTwoHundredDayAverage(getDoubleOrNull(data, "twoHundredDayAverage"));
    stock.setShortPercentFloat(getDoubleOrNull(data, "shortPercentFloat"));
    stock.setShortRatio(getDoubleOrNull(data, "shortRatio"));
    stock.setPegRatio(getDoubleOrNull(data, "pegRatio"));
    // The 52-week keys are read a second time here as Double, after being stored as text by
    // setYearlyHigh and setYearlyLow.
    stock.setFiftyTwoWeekHigh(getDoubleOrNull(data, "fiftyTwoWeekHigh"));
    stock.setFiftyTwoWeekLow(getDoubleOrNull(data, "fiftyTwoWeekLow"));

    return stock;
  }

  /**
   * Commas go only between tickers, so ["AAPL","MSFT"] becomes "AAPL,MSFT" and then "AAPL%2CMSFT"
   * after encoding, and an empty list gives "". Each element must be a String or the cast fails.
   */
  @Override
  public String buildUrl(List stockTickers) {
    StringBuilder tickerList = new StringBuilder();

    for (int i = 0; i < stockTickers.size(); i++) {
      String ticker = (String) stockTickers.get(i);
      tickerList.append(ticker);
      if (i < stockTickers.size() - 1) {
        tickerList.append(",");
      }
    }

    String encodedTickerList = tickerList.toString();
    try {
      encodedTickerList = URLEncoder.encode(encodedTickerList, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return String.format(serverURL, encodedTickerList);
  }

  /**
   * Guava's ImmutableMap rejects null values, so a null apiKey makes this throw
   * NullPointerException.
   */
  @Override
  public Map getHeaders() {
    return ImmutableMap.of("X-api-key", apiKey);
  }

  // returns a list of stocks from json string
  @Override
  public ArrayList parseStocks(String jsonData) {
    ArrayList stocks = new ArrayList();
    JSONArray stockArray;
    try {
      // The reply must be a top-level JSON array; an object or malformed text throws here, and the
      // method returns an empty list.
      stockArray = new JSONArray(jsonData);
      // Two or more elements are parsed one by one, and a failing element becomes
      // Stock("EmptyTicker"), so positions stay aligned with the reply.
      if (stockArray.length() > 1) {
        for (int i = 0; i < stockArray.length(); i++) {
          try {
            stocks.add(parseStock(stockArray.getJSONObject(i)));
          } catch (JSONException e) {
            Logger.getLogger(StockServerAPIStockMapping.class.getName()).log(Level.WARNING,
                e.toString(), e);
            stocks.add(new Stock("EmptyTicker"));
          }
        }
      } else {
        // A single element is parsed without the placeholder, so if it fails, or the array is
        // empty, the outer catch leaves the list empty.
        stocks.add(parseStock(stockArray.getJSONObject(0)));
      }
    } catch (JSONException je) {
      Logger.getLogger(StockServerAPIStockMapping.class.getName()).log(Level.WARNING, je.toString(), je);
    }
    return stocks;
  }

}
