/*
 * Stores one quote for a ticker, filled in by the mapping classes, which call the setters with
 * values pulled from JSON. Quote figures such as price, change and volumes are kept as the raw
 * strings they were set with. They become doubles only when read, through parseDoubleOrZero, so a
 * blank or unparsable value reads as 0. Ratios, averages, the Double 52-week bounds and the two
 * time values are instead stored already typed as boxed numbers, and they stay null when never
 * set. The ticker itself is passed to Stock's constructor.
 */
package com.dorrito.stockapp.stockapi;

import analytics.EventLogger;

public class DataAPIStock extends Stock {

  /**
   * These three start as "0.00", so their numeric getters return 0.0 even before a setter runs.
   */
  private String lastTradePrice = "0.00";
  private String change = "0.00";
  private String changePercent = "0.00";

  /**
   * The 52-week range is kept twice: as these raw strings and as the Double fields
   * fiftyTwoWeekHigh and fiftyTwoWeekLow, which are filled by separate setters.
   */
  private String yearlyHigh;
  private String yearlyLow;

  private String lastTradeDate;
  private String lastTradeTime;

  private String askSize;
  private String bidPrice;
  private String bidSize;

  private String dailyHigh;
  private String dailyLow;
  private String OpenPrice;

  private String previousClosePrice;
  private String currency;
  private String securityType;
  private String stockExchange;
  private String stockName;
  private String dividend;
  /**
   * The volume averages also default to "0.00"; volume has no default, so getVolume needs
   * setVolume to have run first.
   */
  private String tenDayVolumeAvg = "0.00";
  private String threeMonthVolumeAvg = "0.00";
  private String volume;

  private String postMarketPrice;
  private String postMarketChange;
  private String postMarketChangePercent;

  private String preMarketPrice;
  private String preMarketChange;
  private String preMarketChangePercent;

  private String marketState;

  /**
   * Returns the stored Double unchanged, so null means the value was never set or was missing or
   * unparsable in the source JSON.
   */
  public Double getTrailingPERatio() {
    return trailingPERatio;
  }

  public Double getForwardPERatio() {
    return forwardPERatio;
  }

  public Double getPegRatio() {
    return pegRatio;
  }

  /**
   * Returned unconverted; null when never set.
   */
  public Long getEarningsTimeInSecs() {
    return earningsTimeInSecs;
  }

  public Long getExDividendTimeInSecs() {
    return exDividendTimeInSecs;
  }

  public Double getFiftyDayAverage() {
    return fiftyDayAverage;
  }

  public Double getTwoHundredDayAverage() {
    return twoHundredDayAverage;
  }

  public Double getShortPercentFloat() {
    return shortPercentFloat;
  }

  public Double getShortRatio() {
    return shortRatio;
  }

  private String askPrice;

  /**
   * Boxed so that a missing value can be told apart from a real 0; the getters above hand these
   * out unchanged.
   */
  private Double trailingPERatio;
  private Double forwardPERatio;
  private Double pegRatio;
  private Long earningsTimeInSecs;
  private Long exDividendTimeInSecs;
  private Double fiftyDayAverage;
  private Double twoHundredDayAverage;
  private Double shortPercentFloat;
  private Double shortRatio;
  private Double fiftyTwoWeekHigh;
  private Double fiftyTwoWeekLow;

  public DataAPIStock(String stockTicker) {
    super(stockTicker);
  }

  /**
   * Turns a stored string into a double. An empty string gives 0 without parsing. A parse failure
   * prints the stack trace, reports "Parsing_error" with the offending text through EventLogger,
   * and also gives 0. For example, "12.50" gives 12.5, "" gives 0.0, and "N/A" gives 0.0 plus one
   * logged event. The value must not be null, because isEmpty is called on it and only
   * NumberFormatException is caught.
   */
  private double parseDoubleOrZero(String value) {
    double result = 0;
    try {
      // The empty check skips parsing, and so the error log, for the "" that the mappings store
      // when a JSON key is missing.
      if (!value.isEmpty()) {
        result = Double.parseDouble(value);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      EventLogger.logEvent("Parsing_error", value);
    }
    return result;
  }

  public double getTenDayVolumeAvg() {
    return parseDoubleOrZero(tenDayVolumeAvg);
  }

  public double getThreeMonthVolumeAvg() {
    return parseDoubleOrZero(threeMonthVolumeAvg);
  }

  /**
   * Parses on every call; volume has no default, so this must only be called after setVolume.
   */
  public double getVolume() {
    return parseDoubleOrZero(volume);
  }

  public void setAskPrice(String askPrice) {
    this.askPrice = askPrice;
  }

  public void setAskSize(String askSize) {
    this.askSize = askSize;
  }

  public void setBidPrice(String bidPrice) {
    this.bidPrice = bidPrice;
  }

  public void setBidSize(String bidSize) {
    this.bidSize = bidSize;
  }

  public void setChange(String change) {
    this.change = change;
  }

  public void setChangePercent(String changePercent) {
    this.changePercent = changePercent;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setDailyHigh(String dailyHigh) {
    this.dailyHigh = dailyHigh;
  }

  public void setDailyLow(String dailyLow) {
    this.dailyLow = dailyLow;
  }

  public void setEarningsTimeInSecs(Long earningsTimeInSecs) {
    this.earningsTimeInSecs = earningsTimeInSecs;
  }

  public void setExDividendTimeInSecs(Long exDividendTimeInSecs) {
    this.exDividendTimeInSecs = exDividendTimeInSecs;
  }

  public void setFiftyDayAverage(Double fiftyDayAverage) {
    this.fiftyDayAverage = fiftyDayAverage;
  }

  public void setFiftyTwoWeekHigh(Double fiftyTwoWeekHigh) {
    this.fiftyTwoWeekHigh = fiftyTwoWeekHigh;
  }

  public void setFiftyTwoWeekLow(Double fiftyTwoWeekLow) {
    this.fiftyTwoWeekLow = fiftyTwoWeekLow;
  }

  public void setForwardPERatio(Double forwardPERatio) {
    this.forwardPERatio = forwardPERatio;
  }

  public void setLastTradePrice(String lastTradePrice) {
    this.lastTradePrice = lastTradePrice;
  }

  public void setMarketState(String marketState) {
    this.marketState = marketState;
  }

  public void setOpenPrice(String openPrice) {
    this.OpenPrice = openPrice;
  }

  public void setPegRatio(Double pegRatio) {
    this.pegRatio = pegRatio;
  }

  public void setPostMarketChange(String postMarketChange) {
    this.postMarketChange = postMarketChange;
  }

  public void setPostMarketChangePercent(String postMarketChangePercent) {
    this.postMarketChangePercent = postMarketChangePercent;
  }

  public void setPostMarketPrice(String postMarketPrice) {
    this.postMarketPrice = postMarketPrice;
  }

  public void setPreMarketChange(String preMarketChange) {
    this.preMarketChange = preMarketChange;
  }

  public void setPreMarketChangePercent(String preMarketChangePercent) {
    this.preMarketChangePercent = preMarketChangePercent;
  }

  /**
   * Parses the stored change on every call; it reads 0.0 until set, through the "0.00" default.
   */
  public double getChange() {
    return parseDoubleOrZero(change);
  }

  public void setPreMarketPrice(String preMarketPrice) {
    this.preMarketPrice = preMarketPrice;
  }

  public double getChangePercent() {
    return parseDoubleOrZero(changePercent);
  }


  public void setPreviousClosePrice(String previousClosePrice) {
    this.previousClosePrice = previousClosePrice;
  }

  public void setSecurityType(String securityType) {
    this.securityType = securityType;
  }


  public void setShortPercentFloat(Double shortPercentFloat) {
    this.shortPercentFloat = shortPercentFloat;
  }

  public void setShortRatio(Double shortRatio) {
    this.shortRatio = shortRatio;
  }

  public void setStockExchange(String stockExchange) {
    this.stockExchange = stockExchange;
  }

  public void setStockName(String stockName) {
    this.stockName = stockName;

  }


  public void setTenDayVolumeAvg(String tenDayVolumeAvg) {
    this.tenDayVolumeAvg = tenDayVolumeAvg;
  }

  public void setThreeMonthVolumeAvg(String threeMonthVolumeAvg) {
    this.threeMonthVolumeAvg = threeMonthVolumeAvg;
  }

  /**
   * Boxes the parsed primitive, so unlike the ratio getters this never returns null; a missing
   * price reads as 0.0.
   */
  public Double getLastTradePrice() {
    return parseDoubleOrZero(lastTradePrice);
  }

  /**
   * Returned as stored, which is "" when a mapping found no such key.
   */
  public String getMarketState() {
    return marketState;
  }

  public void setTrailingPERatio(Double trailingPERatio) {
    this.trailingPERatio = trailingPERatio;
  }

  public void setTwoHundredDayAverage(Double twoHundredDayAverage) {
    this.twoHundredDayAverage = twoHundredDayAverage;
  }

  /**
   * Unlike getLastTradePrice, these return null when no value was set.
   */
  public Double getFiftyTwoWeekHigh() {
    return fiftyTwoWeekHigh;
  }

  public Double getFiftyTwoWeekLow() {
    return fiftyTwoWeekLow;
  }

  public void setVolume(String volume) {
    this.volume = volume;
  }

  /**
   * Pre- and post-market figures are returned as the raw strings set by the mappings, not parsed,
   * so callers see "" when the key was missing.
   */
  public String getPostMarketChange() {
    return postMarketChange;
  }

  public String getPostMarketChangePercent() {
    return postMarketChangePercent;
  }

  public String getPostMarketPrice() {
    return postMarketPrice;
  }

  public String getPreMarketChange() {
    return preMarketChange;
  }

  public String getPreMarketChangePercent() {
    return preMarketChangePercent;
  }

  public String getPreMarketPrice() {
    return preMarketPrice;
  }

  /**
   * Stores the 52-week high as text only; getFiftyTwoWeekHigh does not read this and returns the
   * separate Double field.
   */
  public void setYearlyHigh(String yearlyHigh) {
    this.yearlyHigh = yearlyHigh;
  }

  public void setYearlyLow(String yearlyLow) {
    this.yearlyLow = yearlyLow;
  }

  public String getSecurityType() {
    return securityType;
  }

  public String getStockExchange() {
    return stockExchange;
  }

  public String getStockName() {
    return stockName;
  }
}
