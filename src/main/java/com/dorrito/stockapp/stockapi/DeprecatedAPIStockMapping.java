/*
 * Maps a batch of tickers to a quote request URL and turns the JSON reply into DataAPIStock
 * objects. buildUrl joins and URL-encodes the tickers into a fixed query URL. parseStocks reads
 * the array under quoteResponse.result and hands each element to parseStock, which copies known
 * keys into string fields through getJsonString. Ratios, averages, time values and the Double
 * 52-week fields are not set here, so they stay null on the stocks returned.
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

@Deprecated
public class DeprecatedAPIStockMapping implements IStockMapping {

  /**
   * Throws JSONException when "symbol" is missing, which parseStocks turns into a placeholder or
   * an empty list.
   */
  private Stock parseStock(JSONObject data) throws JSONException {
    //获取股票的符号
    String ticker = data.getString("symbol");
    DataAPIStock stock = new DataAPIStock(ticker);
    if (data.has("longName")) {
      stock.setStockName(data.getString("longName"));
    }
    //如果没有查到股票的全称 那么就使用简写替换
    else if (data.has("shortName")) {
      stock.setStockName(data.getString("shortName"));
    }
    //如果没有查到股票的简写 那么就使用symbol替换
    else {
      stock.setStockName(data.getString("symbol"));
    }
    //设置股票的各种数据
    stock.setStockExchange(getJsonString(data, "fullExchangeName"));

    stock.setLastTradePrice(getJsonString(data, "regularMarketPrice"));
    stock.setChange(getJsonString(data, "regularMarketChange"));
    stock.setChangePercent(getJsonString(data, "regularMarketChangePercent"));
    stock.setDailyHigh(getJsonString(data, "regularMarketDayHigh"));
    stock.setDailyLow(getJsonString(data, "regularMarketDayLow"));

    stock.setYearlyHigh(getJsonString(data, "fiftyTwoWeekHigh"));
    stock.setYearlyLow(getJsonString(data, "fiftyTwoWeekLow"));

    stock.setAskPrice(getJsonString(data, "ask"));
    stock.setAskSize(getJsonString(data, "askSize"));

    stock.setBidPrice(getJsonString(data, "bid"));
    stock.setBidSize(getJsonString(data, "bidSize"));

    stock.setOpenPrice(getJsonString(data, "regularMarketOpen"));
    stock.setPreviousClosePrice(getJsonString(data, "regularMarketPreviousClose"));

    stock.setCurrency(getJsonString(data, "currency"));
    stock.setSecurityType(getJsonString(data, "quoteType"));

    stock.setTenDayVolumeAvg(getJsonString(data, "averageDailyVolume10Day"));
    stock.setThreeMonthVolumeAvg(getJsonString(data, "averageDailyVolume3Month"));
    stock.setVolume(getJsonString(data, "regularMarketVolume"));

    stock.setPostMarketPrice(getJsonString(data, "postMarketPrice"));
    stock.setPostMarketChange(getJsonString(data, "postMarketChange"));
    stock.setPostMarketChangePercent(getJsonString(data, "postMarketChangePercent"));

    stock.setPreMarketPrice(getJsonString(data, "preMarketPrice"));
    stock.setPreMarketChange(getJsonString(data, "preMarketChange"));
    stock.setPreMarketChangePercent(getJsonString(data, "preMarketChangePercent"));

    stock.setMarketState(getJsonString(data, "marketState"));
    return stock;
  }

  /**
   * Converts whatever value sits under the key with String.valueOf, so a JSON number 187.3 becomes
   * "187.3"; a missing key gives "".
   */
  private String getJsonString(JSONObject stockData, String key) {
    if (stockData.has(key)) {
      try {
        return String.valueOf(stockData.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  /**
   * Each ticker is followed by a comma, the last one included, so ["AAPL","MSFT"] becomes
   * "AAPL,MSFT," and then "AAPL%2CMSFT%2C" after encoding. Every element must be a String or the
   * cast throws ClassCastException.
   */
  @Override
  public String buildUrl(List stockTickers) {
    StringBuilder tickerList = new StringBuilder();

    for (Object o : stockTickers) {
      tickerList.append((String) o).append(",");
    }

    String encodedTickerList = tickerList.toString();
    try {
      // Encoding also turns the commas into %2C; UTF-8 is always supported by Java, so the catch
      // is not expected to run.
      encodedTickerList = URLEncoder.encode(encodedTickerList, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return String.format(
        "https://mobile-query.finance.yahoo.com/v6/finance/quote?lang=en-US&region=US&corsDomain=finance.yahoo.com&symbols=%s",
        encodedTickerList);
  }

  // returns a list of stocks from json string
  @Override
  public ArrayList parseStocks(String jsonData) {
    ArrayList stocks = new ArrayList();
    JSONObject jsonStringRoot;
    JSONObject stockListResponse;
    JSONArray stockArray;
    try {
      jsonStringRoot = new JSONObject(jsonData);
      stockListResponse = jsonStringRoot.getJSONObject("quoteResponse");
      stockArray = stockListResponse.getJSONArray("result");
      // With two or more results, a bad element is logged and replaced by Stock("EmptyTicker"), so
      // the list keeps one entry per result in order.
      if (stockArray.length() > 1) {
        for (int i = 0; i < stockArray.length(); i++) {
          try {
            stocks.add(parseStock(stockArray.getJSONObject(i)));
          } catch (JSONException e) {
            Logger.getLogger(DeprecatedAPIStockMapping.class.getName()).log(Level.WARNING, e.toString(), e);
            stocks.add(new Stock("EmptyTicker"));
          }
        }
      } else {
        // A single result is parsed directly, so its failure skips the placeholder and leaves the
        // list empty; an empty result array also fails here on index 0.
        stocks.add(parseStock(stockArray.getJSONObject(0)));
      }
    } catch (JSONException je) {
      // Errors reading the root, quoteResponse, result or the lone element all land here, and the
      // list returned is then empty in every such case.
      Logger.getLogger(DeprecatedAPIStockMapping.class.getName()).log(Level.WARNING, je.toString(), je);
    }
    return stocks;
  }

}
