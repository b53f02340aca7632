/*
 * Holds one Bing quote as strings, on top of the ticker kept by Stock. BingAPIStockMapping fills
 * it through the setters, always setting the summary fields and setting the remaining ones only
 * for a detailed single-stock reply. The class exposes no getters of its own.
 */
package com.dorrito.stockapp.stockapi;

public class BingAPIStock extends Stock {
    public BingAPIStock(String ticker) {
        super(ticker);
    }

    /**
     * Change, change percent and last trade price start as "0.00", so they hold that text until a
     * setter runs; the other fields start null.
     */
    private String change = "0.00";
    private String changePercent = "0.00";
    private String dividend;

    private String lastTradePrice = "0.00";
    /**
     * Time and date are kept as the separate strings the reply gives under Lt and Ld.
     */
    private String lastTradeTime;
    private String lastTradeDate;

    private String previousClosePrice;
    private String stockExchange;
    private String bidPrice;
    private String bidSize;
    private String askPrice;
    private String askSize;
    private String yearlyLow;
    private String yearlyHigh;
    private String dailyLow;
    private String dailyHigh;
    private String currency;
    private String stockName;
    private String openPrice;

    /**
     * Each setter stores the string unchanged; the mapping passes numbers through
     * String.valueOf(double), so a price of 12 arrives as "12.0".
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

    public void setLastTradeDate(String lastTradeDate) {
        this.lastTradeDate = lastTradeDate;
    }

    public void setLastTradePrice(String lastTradePrice) {
        this.lastTradePrice = lastTradePrice;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public void setPreviousClosePrice(String previousClosePrice) {
        this.previousClosePrice = previousClosePrice;
    }

    public void setStockExchange(String stockExchange) {
        this.stockExchange = stockExchange;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setYearlyHigh(String yearlyHigh) {
        this.yearlyHigh = yearlyHigh;
    }

    public void setYearlyLow(String yearlyLore) {
        this.yearlyLow = yearlyLore;
    }
}
