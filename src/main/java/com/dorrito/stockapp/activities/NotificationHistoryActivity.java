/*
 * Shows the notifications held by NotificationRepository in a RecyclerView through
 * AlertsAdapter. Back first clears any selection in the adapter and only leaves the
 * screen when nothing is selected. The static isVisible flag is true between onResume and onPause
 * for other code to read. refreshReceiver reloads the adapter from the repository and stops the
 * refresh indicator, and is unregistered from LocalBroadcastManager in onDestroy.
 */
package com.dorrito.stockapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrito.stockapp.AlertStore;
import com.dorrito.stockapp.HistoryManager;
import com.dorrito.stockapp.ListDividerDecoration;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.adapter.AlertsAdapter;


public class NotificationHistoryActivity extends AppCompatActivity {
    private HistoryManager historyManager;
    private AlertsAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared across all instances: set true in onResume and false in onPause.
     */
    public static boolean isVisible;

    @Override
    public void onBackPressed() {
        // With items selected, back only clears the selection and redraws; a second back leaves
        // the screen.
        if(!adapter.getSelectedItems().isEmpty()) {
            adapter.getSelectedItems().clear();
            adapter.notifyDataSetChanged();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.action_bar_icon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.title_notification_history);

        getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setElevation(0.0f);

        historyManager = new HistoryManager();
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color);
        // The pull gesture is off; only refreshReceiver changes the refreshing state.
        swipeRefresh.setEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.history_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Notifications and their keys are read from the repository once here; later updates
        // arrive through refreshReceiver.
        adapter = new AlertsAdapter(AlertStore.getInstance().getAlerts(),AlertStore.getInstance().getStocks());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("com.robin.stockapp.alert_data_refresh_action"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_history,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The null checks cover a broadcast arriving before onCreate has set the adapter and
     * swipeRefresh.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( adapter != null) {
                adapter.updateData(AlertStore.getInstance().getAlerts(),AlertStore.getInstance().getStocks());
            }
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy so the receiver no longer touches this activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            // The info item shows a plain message dialog; items not matched here go to super.
            case R.id.action_info: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage(getString(R.string.info_notification_history));
                dialogBuilder.create().show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

}
