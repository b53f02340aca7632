package com.dorrito.stockapp.stockapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.SearchController;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.common.ClearableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stockapp.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuotesAndSearchTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.resetProcessState();
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsKnownTickersAndAskAmpersandTickersOneByOne() {
        // NOSUCH is expected to give no stock, so three tickers yield two results, kept in request
        // order.
        List<Stock> stocks = new StockDownloader(new YahooAPIStockMapping(), new YahooAPIStockMappingException())
                .download(Arrays.asList("AAPL", "NOSUCH", "BRK&B"));

        assertEquals(2, stocks.size());
        YahooAPIStock apple = (YahooAPIStock) stocks.get(0);
        assertEquals("AAPL", apple.getTicker());
        assertEquals("Apple Inc.", apple.getStockName());
        // The delta is 0.0, so the price must equal the server's number exactly.
        assertEquals(192.5, apple.getLastTradePrice(), 0.0);
        YahooAPIStock berkshire = (YahooAPIStock) stocks.get(1);
        assertEquals("BRK&B", berkshire.getTicker());
        assertEquals(408.75, berkshire.getLastTradePrice(), 0.0);
    }

    @Test
    public void searchAddsTheSecondSearchersResultsWithoutRepeats() throws Exception {
        // The views are built on a context themed with the app style, so the theme attributes they
        // read can resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ClearableEditText field = new ClearableEditText(context, null);
        RecyclerView results = new RecyclerView(context);
        // The list starts hidden; its becoming visible is taken as the sign that results have
        // arrived.
        results.setVisibility(View.GONE);
        List<String> picked = new ArrayList<>();
        // Only onStockSelected records anything; the other host callbacks are left empty.
        new SearchController(field, results, new SearchController.SearchHost() {
            public void onStockSelected(String symbol) {
                picked.add(symbol);
            }

            public Context getContext() {
                return context;
            }

            public void setGlobalSearchMode(boolean globalSearch) {
            }

            public void filterLocalStocks(String filterString) {
            }
        });

        field.setText("micro");
        // Up to 200 rounds of a 20 ms sleep plus a main-looper idle, about four seconds in all,
        // which lets results from the background be posted to the UI.
        for (int i = 0; i < 200 && results.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            TestApp.idleMain();
        }
        // A RecyclerView binds no rows until it is measured and laid out; before that,
        // findViewHolderForAdapterPosition returns null.
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 2000);

        // Exactly two rows, in this order, with no symbol repeated.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("MSFT", symbolAt(results, 0));
        assertEquals("AMD", symbolAt(results, 1));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("AMD"), picked);
        assertEquals(View.GONE, results.getVisibility());
    }

    /**
     * Reads the symbol text of a bound row; it throws NullPointerException if that position has no
     * bound holder.
     */
    private static String symbolAt(RecyclerView results, int position) {
        View row = results.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.symbol_textView)).getText().toString();
    }
}
