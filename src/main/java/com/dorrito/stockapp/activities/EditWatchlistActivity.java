/*
 * Lets the user rename one watchlist, remove stocks from it, reorder them or delete it, and writes
 * only what changed back through WatchlistManager. createIntent packs the watchlist, its ordered
 * symbols, a symbol-to-display-name map and the tapped row into extras. onCreate unpacks them,
 * keeps the name and symbol list as a baseline, and hands the list to an EditWatchlistAdapter
 * wired to drag and swipe gestures. On back or the toolbar home button, showSaveMessageIfChanged
 * compares the edited name and adapter items with that baseline, saves what differs and shows a
 * toast.
 */
package com.dorrito.stockapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.ListDividerDecoration;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockUtils;
import com.dorrito.stockapp.adapter.EditWatchlistAdapter;
import com.dorrito.stockapp.alertpopup.InputDialog;
import com.dorrito.stockapp.stockapi.Stock;
import com.dorrito.stockapp.touch.ItemTouchCallback;
import com.dorrito.stockapp.ui.KeyboardUtils;
import com.dorrito.stockapp.watchlist.Watchlist;
import com.dorrito.stockapp.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for implementing watchlist editing and reordering.
 */
public class EditWatchlistActivity extends AppCompatActivity {

    /** Name of component to get current click position in the underlying list. */
    public static final String INTENT_CURRENT_POS = "intent_current_pos";
    /** Name of component for passing info on current watchlist. */
    public static final String INTENT_WATCHLIST = "intent_watchlist";
    /** Name of component for passing current list of stocks for this watchlist. */
    public static final String INTENT_STOCK_LIST = "intent_stocklist";
    /** Name of component for passing pre-built stock symbol to name mapping. */
    public static final String INTENT_STOCK_NAME_MAP = "intent_stock_name_map";

    private EditText nameField;
    private EditWatchlistAdapter watchlistAdapter;
    /**
     * These hold the name and symbol order as loaded. The save methods compare against them, and
     * saveStocks resets originalStocks after every save.
     */
    private String originalName;
    private String watchlistId;
    private List<String> originalStocks;

    /** Returning stocks removed from the original list based on existing list. */
    private List<String> getRemovedSymbols(final List<String> originalStocks,
                                           final List<String> currentStocks) {
        // Only a size difference triggers the scan, so lists of equal size give an empty result.
        // Each original symbol missing from the current list is collected in original order:
        // original [A, B, C] against current [A, C] gives [B].
        List<String> removedSymbols = new ArrayList<>();
        if (originalStocks.size() != currentStocks.size()) {
            for (String originalStock : originalStocks) {
                if (!currentStocks.contains(originalStock)) {
                    removedSymbols.add(originalStock);
                }
            }
        }
        return removedSymbols;
    }

    /**
     * Returns an intent to launch the activity with passed parameters.
     *
     * @param context Context to create the intent with.
     * @param item Watchlist to be edited.
     * @param stocks List of Stock for initializing the form.
     * @param clickPosition Actual click position on entry in the watchlist overview.
     */
    public static Intent createIntent(final Context context,
                                      final Watchlist item,
                                      final List<Stock> stocks,
                                      final int clickPosition) {
        // Symbols keep the order of stocks, and that becomes the editable order. The name map is
        // keyed by symbol, so a repeated symbol appears twice in the list but keeps only its last
        // display name.
        ArrayList<String> stockSymbolList = new ArrayList<>();
        HashMap<String, String> stockSymbolNameMap = new HashMap<>();
        for (Stock stock : stocks) {
            stockSymbolList.add(stock.getTicker());
            stockSymbolNameMap.put(stock.getTicker(), StockUtils.getDisplayName(stock));
        }
        Intent intent = new Intent(context, EditWatchlistActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_WATCHLIST, item);
        bundle.putStringArrayList(INTENT_STOCK_LIST, stockSymbolList);
        bundle.putSerializable(INTENT_STOCK_NAME_MAP, stockSymbolNameMap);
        bundle.putInt(INTENT_CURRENT_POS, clickPosition);
        intent.putExtras(bundle);
        return intent;
    }

    /** Returns true if the stocks list changed and false otherwise. */
    private boolean isListChanged(List<String> listOriginal, List<String> listCurrent) {
        // A size change counts as a change. Otherwise positions are compared ignoring case: [AAPL,
        // MSFT] against [MSFT, AAPL] differs at index 0 and returns true, while [aapl] against
        // [AAPL] counts as unchanged.
        if (listOriginal.size() != listCurrent.size()) {
            return true;
        } else {
            for (int i = 0; i < listOriginal.size(); i++) {
                if (!listOriginal.get(i).equalsIgnoreCase(
                        listCurrent.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Saves changes if any are found and displays message. */
    private void showSaveMessageIfChanged() {
        // The non-short-circuit | makes both saves run even when the name already changed. With ||
        // a renamed watchlist would skip saving its stocks.
        boolean modified = saveWatchlistName() | saveStocks();
        if (modified) {
            Toast toast = Toast.makeText(EditWatchlistActivity.this,
                    R.string.watchlist_save_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0,
                    getResources().getDimensionPixelSize(R.dimen.walkthrough_margin_high));
            toast.show();
        }
    }

    /**  Returns true if name was changed and false otherwise. Renames the watchlist if name
     * was modified.
     */
    private boolean saveWatchlistName() {
        String currentName = nameField.getText().toString();
        // The comparison ignores case, so changing only letter case, such as Tech to TECH, counts
        // as no change and no rename happens.
        if (!currentName.equalsIgnoreCase(originalName)) {
            WatchlistManager.getInstance().renameWatchlist(watchlistId, currentName);
            return true;
        }
        return false;
    }

    /** Returns true if list was modified and false otherwise.*/
    private boolean saveStocks() {
        boolean stocksModified = false;
        List<String> currentStocks = watchlistAdapter.getItems();
        // When symbols were removed, the manager gets both the removed symbols and the full
        // current list, which also carries any new order.
        List<String> deletedStocks = getRemovedSymbols(originalStocks, currentStocks);
        if (!deletedStocks.isEmpty()) {
            stocksModified = true;
            WatchlistManager.getInstance().updateWatchlistStocks(watchlistId,
                    deletedStocks, currentStocks);
        } else {
            // No stocks were removed; only the order may have changed.
            if (isListChanged(originalStocks, currentStocks)) {
                stocksModified = true;
                WatchlistManager.getInstance().updateStockOrder(watchlistId, currentStocks);
            }
        }
        // Resetting the baseline to the saved state means a later call with no edits in between
        // finds nothing to save and shows no toast.
        originalStocks.clear();
        originalStocks.addAll(currentStocks);
        return stocksModified;
    }

    /** Displays delete dialog. */
    private void showDeleteDialog() {
        final InputDialog.Builder builder =
                new InputDialog.Builder(this);
        builder.setTitleRes(R.string.delete_watchlist);
        builder.setUseDescription(true);
        builder.setDescriptionRes(R.string.delete_watchlist_msg);
        builder.setPositiveRes(R.string.delete);
        builder.setNegativeRes(R.string.cancel);
        final InputDialog dialog = builder.build();
        dialog.setListener(new InputDialog.Listener() {
            @Override
            public void onNegative() {
                // Nothing needs to be done.
            }

            @Override
            public void onPositive(final String name) {
                // Deleting finishes the activity straight away without calling
                // showSaveMessageIfChanged, so pending name or stock edits are never saved.
                WatchlistManager.getInstance().deleteWatchlist(watchlistId);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Saving and the toast come after the default back handling has started finishing the
        // activity.
        super.onBackPressed();
        showSaveMessageIfChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_watchlist);
        nameField = findViewById(R.id.edit_text);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.edit_watchlist);
        getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.primary_background));
        getSupportActionBar().setElevation(0.0f);

        // The extras are read without null checks, so the activity must be started with an intent
        // built by createIntent.
        Watchlist watchlist = (Watchlist) getIntent().getExtras().getSerializable(INTENT_WATCHLIST);
        int clickPosition = getIntent().getExtras().getInt(INTENT_CURRENT_POS);
        originalName = watchlist.getName();
        watchlistId = watchlist.getId();
        // The same list object serves as the saved baseline and as the adapter's input.
        originalStocks = getIntent().getExtras().getStringArrayList(INTENT_STOCK_LIST);

        HashMap<String, String> stockNameMap =
                (HashMap<String, String>) getIntent().getExtras().getSerializable(INTENT_STOCK_NAME_MAP);

        RecyclerView recyclerView = findViewById(R.id.edit_watchlist_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        watchlistAdapter = new EditWatchlistAdapter(originalStocks, stockNameMap, clickPosition);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(this,
                LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(watchlistAdapter);

        nameField.setText(originalName);
        // Clearing focus and hiding the keyboard keep the name field from opening in edit mode
        // over the list.
        nameField.clearFocus();
        KeyboardUtils.hideKeyboard(this);

        // ItemTouchHelper routes drag and swipe gestures on the list to a callback built on the
        // adapter. The adapter's items are what saveStocks later reads.
        ItemTouchCallback callback = new ItemTouchCallback(watchlistAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        int verticalOffsetEdit =
                getResources().getDimensionPixelSize(R.dimen.edit_watchlist_click_offset);
        linearLayoutManager.scrollToPositionWithOffset(clickPosition, verticalOffsetEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every item is reported as handled. Home saves and then closes the screen, while delete
        // only opens the dialog and leaves the screen open until the user confirms.
        switch (item.getItemId()) {
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case android.R.id.home:
                showSaveMessageIfChanged();
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
