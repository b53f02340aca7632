/*
 * Holds one Google quote as the raw strings of its reply, on top of the ticker kept by Stock;
 * GoogleAPIStockMapping fills it through the setters, and the class exposes no getters.
 */
package com.dorrito.stockapp.stockapi;

public class GoogleAPIStock extends Stock {
    public GoogleAPIStock(String ticker) {
        super(ticker);
    }

    /**
     * All fields start null; dividend stays null when the reply has no div key, because the
     * mapping sets it only then.
     */
    private String change;
    private String changePercent;
    private String dividend;

    private String lastTradePrice;
    private String lastTradeSize;
    private String lastTradeTime;

    private String previousClosePrice;
    private String stockExchange;
    private String stockName;

    public void setChange(String change) {
        this.change = change;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public void setLastTradePrice(String lastTradePrice) {
        this.lastTradePrice = lastTradePrice;
    }

    public void setLastTradeSize(String lastTradeSize) {
        this.lastTradeSize = lastTradeSize;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public void setPreviousClosePrice(String previousClosePrice) {
        this.previousClosePrice = previousClosePrice;
    }

    public void setStockExchange(String stockExchange) {
        this.stockExchange = stockExchange;
    }
}
