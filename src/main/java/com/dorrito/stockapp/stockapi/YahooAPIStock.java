package com.dorrito.stockapp.stockapi;

import com.dorrito.stockapp.alertcheck.Analytics;

public class YahooAPIStock extends Stock {

    /**
     * Every field keeps the exact text passed in. The mappers pass an empty string for keys
     * missing from the reply and String.valueOf of the JSON value otherwise, so a number like
     * 189.5 arrives as "189.5".
     */
    private String askPrice;
    private String askSize;
    private String bidPrice;
    private String bidSize;
    private String change;
    private String changePercent;
    private String currency;
    private String dividend;
    private String dailyHigh;
    private String dailyLow;
    private String earningsTimeStamp;
    private String fiftyDayAverage;
    private String lastTradeDate;
    private String lastTradePrice;
    private String lastTradeTime;
    private String marketState;
    private String openPrice;
    private String postMarketChange;
    private String postMarketChangePercent;
    private String postMarketPrice;
    private String preMarketChange;
    private String preMarketChangePercent;
    private String preMarketPrice;
    private String previousClosePrice;
    private String priceEarningRatio;
    private String securityType;
    private String stockExchange;
    private String stockName;
    private String tenDayVolumeAvg;
    private String threeMonthVolumeAvg;
    private String twoHundredDayAverage;
    private String volume;
    private String yearlyHigh;
    private String yearlyLow;

    /**
     * The ticker goes to Stock. lastTradePrice, change, changePercent and both volume averages
     * start at "0.00", so their double getters return 0.0 before any setter runs.
     */
    public YahooAPIStock(String ticker) {
        super(ticker);

        // set default values;
        this.lastTradePrice = "0.00";
        this.change = "0.00";
        this.changePercent = "0.00";
        this.tenDayVolumeAvg = "0.00";
        this.threeMonthVolumeAvg = "0.00";
    }

    /**
     * Parses text with Double.parseDouble. An empty string gives 0.0 without logging. Unparseable
     * text, such as "N/A" or the "null" that a JSON null turns into, also gives 0.0, but it prints
     * the stack trace and sends a Parsing_error event carrying the text to Analytics.
     */
    private double toDouble(String str) {
        double value = 0.0;
        try {
            if (!str.isEmpty()) {
                value = Double.parseDouble(str);
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            Analytics.logItemSelection("Parsing_error", str);
        }
        return value;
    }

    /**
     * Setters store text without checking or parsing it, so a bad value is only noticed when a
     * numeric getter reads it.
     */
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

    public void setEarningsTimeStamp(String earningsTimeStamp) {
        this.earningsTimeStamp = earningsTimeStamp;
    }

    public void setFiftyDayAverage(String fiftyDayAverage) {
        this.fiftyDayAverage = fiftyDayAverage;
    }

    public void setLastTradePrice(String lastTradePrice) {
        this.lastTradePrice = lastTradePrice;
    }

    public void setMarketState(String marketState) {
        this.marketState = marketState;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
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

    public void setPreMarketPrice(String preMarketPrice) {
        this.preMarketPrice = preMarketPrice;
    }

    public void setPreviousClosePrice(String previousClosePrice) {
        this.previousClosePrice = previousClosePrice;
    }

    public void setPriceEarningRatio(String priceEarningRatio) {
        this.priceEarningRatio = priceEarningRatio;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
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

    public void setTwoHundredDayAverage(String twoHundredDayAverage) {
        this.twoHundredDayAverage = twoHundredDayAverage;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setYearlyHigh(String yearlyHigh) {
        this.yearlyHigh = yearlyHigh;
    }

    public void setYearlyLow(String yearlyLow) {
        this.yearlyLow = yearlyLow;
    }

    /**
     * Parsed on each call, e.g. "-1.25" gives -1.25 and "" gives 0.0.
     */
    public double getChange() {
        return toDouble(change);
    }

    public double getChangePercent() {
        return toDouble(changePercent);
    }

    /**
     * Returns 0.0 both for a zero price and for missing or unparseable text, so callers cannot
     * tell them apart from this value.
     */
    public double getLastTradePrice() {
        return toDouble(lastTradePrice);
    }

    /**
     * Returned as stored, so this is an empty string when the reply had no marketState key.
     */
    public String getMarketState() {
        return this.marketState;
    }

    public String getPostMarketChange() {
        return this.postMarketChange;
    }

    public String getPostMarketChangePercent() {
        return this.postMarketChangePercent;
    }

    public String getPostMarketPrice() {
        return this.postMarketPrice;
    }

    public String getPreMarketChange() {
        return this.preMarketChange;
    }

    public String getPreMarketChangePercent() {
        return this.preMarketChangePercent;
    }

    public String getPreMarketPrice() {
        return this.preMarketPrice;
    }

    /**
     * Holds the quoteType text exactly as the mapper set it, without any change of letter case.
     */
    public String getSecurityType() {
        return securityType;
    }

    public String getStockExchange() {
        return stockExchange;
    }

    public String getStockName() {
        return stockName;
    }

    public double getTenDayVolumeAvg() {
        return toDouble(tenDayVolumeAvg);
    }

    public double getThreeMonthVolumeAvg() {
        return toDouble(threeMonthVolumeAvg);
    }

    /**
     * Parsed like the other numeric getters; a JSON integer arrives as its digits, e.g. "53000000"
     * gives 5.3E7.
     */
    public double getVolume() {
        return toDouble(volume);
    }
}
