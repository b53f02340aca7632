/*
 * Carries a search result's display name, exchange and security type beside the ticker held by
 * Stock, each read and written through plain accessors.
 */
package com.dorrito.stockapp.stockapi;

public class SearchAPIStock extends Stock {
    private String identifier;
    private String name;
    private String exchange;
    private String securityType;

    public SearchAPIStock(String ticker) {
        super(ticker);
    }

    public String getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }
}
