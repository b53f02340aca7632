/*
 * Downloads quotes for a ticker list using two mappings. Tickers containing "&" are fetched
 * through the exception mapping with one request each, and the rest go through the main mapping in
 * one batched request. download returns the main results followed by the exception results, so [A,
 * B&C, D] comes back as A, D, B&C. Each request runs through APIExecutor.executeSync, and failures
 * are logged, not thrown.
 */
package com.dorrito.stockapp.stockapi;

import com.dorrito.stockapp.serverapis.APIExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StockDownloader {
    private IStockMapping stockMapping;
    private IStockMapping stockExceptionMapping;

    public StockDownloader(IStockMapping stockMapping, IStockMapping stockExceptionMapping) {
        this.stockMapping = stockMapping;
        this.stockExceptionMapping = stockExceptionMapping;
    }

    /**
     * A failed or unparsable ticker is logged and skipped, so the result may be shorter than the
     * input.
     */
    private List<Stock> fetchExceptionStocks(List<String> tickerExceptionList) {
        List<Stock> exceptionStockList = new ArrayList<>();
        for (String tickerName : tickerExceptionList) {
            List<String> singleTickerToList = new ArrayList<>();
            singleTickerToList.add(tickerName);
            try {
                String tickerResponse = APIExecutor.getInstance().executeSync("GET", stockExceptionMapping.buildUrl(singleTickerToList)).body().string();
                exceptionStockList.addAll(stockExceptionMapping.parseResponse(tickerResponse));
            } catch (Exception e) {
                Logger.getLogger(StockDownloader.class.getName()).log(Level.SEVERE, e.toString(), e);
            }
        }
        return exceptionStockList;
    }

    private List<Stock> fetchMainStocks(List<String> tickerMain) {
        List<Stock> mainStockList = new ArrayList<>();
        try {
            String tickerResponse = APIExecutor.getInstance().executeSync("GET", stockMapping.buildUrl(tickerMain)).body().string();
            mainStockList = stockMapping.parseResponse(tickerResponse);
        } catch (Exception e) {
            Logger.getLogger(StockDownloader.class.getName()).log(Level.SEVERE, e.toString(), e);
        }
        // Placeholders are swapped only when the reply gave one stock per requested ticker, so
        // that index i maps to ticker i. Requesting [A, B] and parsing [A, EmptyTicker] yields [A,
        // Stock(B)]; on a size mismatch or a failed request, no swap happens.
        if (mainStockList.size() == tickerMain.size()) {
            for (int i = 0; i < tickerMain.size(); i++) {
                if (mainStockList.get(i).getTicker().equalsIgnoreCase("EmptyTicker"))
                    mainStockList.set(i, new Stock(tickerMain.get(i)));
            }
        }
        return mainStockList;
    }

    private List<String> filterExceptionTickers(List<String> tickerNameList) {
        List<String> tickerExceptionList = new ArrayList<>();
        for (String tickerName : tickerNameList) {
            if (tickerName.contains("&")) {
                tickerExceptionList.add(tickerName);
            }
        }
        return tickerExceptionList;
    }

    public List<Stock> download(List<String> stockTickerNameList) {
        List<Stock> stockList = new ArrayList<>();

        List<String> tickerExceptionList = filterExceptionTickers(stockTickerNameList);

        List<String> tickerMain = new ArrayList<>(stockTickerNameList);
        // removeAll drops every occurrence of each exception ticker, matched case-sensitively by
        // String.equals.
        tickerMain.removeAll(tickerExceptionList);

        stockList.addAll(fetchMainStocks(tickerMain));
        stockList.addAll(fetchExceptionStocks(tickerExceptionList));
        return stockList;
    }
}
