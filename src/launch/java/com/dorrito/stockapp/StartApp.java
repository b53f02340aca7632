package com.dorrito.stockapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.watchlist.WatchlistManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stockapp.stubs.StandInServer;

/**
 * Starts the app as its host here: the stand-in server on a free port, then MainActivity under
 * Robolectric pointed at it. Prints what the main screen shows and saves target/main-screen.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0, Paths.get("stubs/server/stocks.json")).start();
        System.setProperty("stockapp.server", server.url());
        String watchlistId = WatchlistManager.getInstance().getWatchlists().get(0).getId();
        if (WatchlistManager.getInstance().isWatchlistEmpty(watchlistId)) {
            for (String ticker : new String[]{"AAPL", "MSFT", "BRK&B", "AMD"}) {
                WatchlistManager.getInstance().addStockToWatchlist(watchlistId, ticker);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 250 && (rows.getAdapter().getItemCount() < 4 || !hasPrices(rows)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            layout(screen);
        }

        TabLayout pages = activity.findViewById(R.id.main_tabs);
        StringBuilder out = new StringBuilder("Pages:");
        for (int i = 0; i < pages.getTabCount(); i++) {
            out.append(" [").append(pages.getTabAt(i).getText()).append(']');
        }
        TabLayout watchlists = activity.findViewById(R.id.tabs);
        out.append("\nWatchlist: ").append(watchlists.getTabAt(watchlists.getSelectedTabPosition()).getText());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            out.append(String.format("%n  %-6s %-34s %10s %8s %s", text(row, R.id.ticker), text(row, R.id.tickerFullName),
                    text(row, R.id.price), text(row, R.id.change), text(row, R.id.change_percentage)));
        }
        System.out.println(out);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/main-screen.png");
        server.stop();
    }

    private static boolean hasPrices(RecyclerView rows) {
        return rows.getChildCount() > 0 && !text(rows.getChildAt(0), R.id.price).isEmpty();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
