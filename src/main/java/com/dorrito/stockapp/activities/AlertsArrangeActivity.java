/*
 * Screen for reordering one kind of alert, stock or reddit, chosen from the EXTRA_ALERT_TYPE
 * intent extra and held in alertType. onCreate loads that kind's alerts from AlertOrderUtils into
 * a list wrapped by AlertsArrangeAdapter, and an ItemTouchHelper driven by AlertTouchCallback lets
 * the user rearrange them through the adapter. Leaving via home or back goes through
 * saveAndFinish, which saves the adapter's list on BackgroundExecutor only when it changed and at
 * least one alert is enabled. The reset item restores the stored order for the current kind and
 * reloads the adapter.
 */
package com.dorrito.stockapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.ListDividerDecoration;
import com.dorrito.stockapp.AppExecutors;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.touch.ItemTouchCallback;
import com.dorrito.stockapp.AlertTypes;
import com.dorrito.stockapp.utils.ActivityUtils;
import com.dorrito.stockapp.utils.AlertOrderUtils;

import java.util.ArrayList;
import java.util.List;

import adapters.AlertsArrangeAdapter;
import models.AlertItem;

public class AlertsArrangeActivity extends AppCompatActivity {
    /**
     * Raw list of AlertItem handed to the adapter in onCreate; saving reads the adapter's list,
     * not this field.
     */
    private List<AlertItem> alerts = new ArrayList<>();
    /**
     * Either ALERT_TYPE_STOCK or ALERT_TYPE_REDDIT once onCreate has run; every branch compares
     * against it case-insensitively.
     */
    private String alertType;
    private AlertsArrangeAdapter adapter;

    /**
     * Stops at the first enabled alert; an empty list gives false.
     */
    private boolean hasEnabledAlert(List<AlertItem> modelAlerts){
        boolean hasEnabledAlerts = false;

        for (AlertItem alert : modelAlerts) {
            if (alert.isEnabled()) {
                hasEnabledAlerts = true;
                break;
            }
        }
        return hasEnabledAlerts;
    }

    /**
     * Runs on the background executor queued by saveAndFinish and reads adapter.getAlerts() at
     * that time, after finish() has already been called.
     */
    private void saveAlerts(){
        if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_STOCK))
            AlertOrderUtils.saveStockAlerts(adapter.getAlerts());
        else if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_REDDIT))
            AlertOrderUtils.saveRedditAlerts(adapter.getAlerts());
    }

    /**
     * Example: a changed list with every alert disabled shows msg_enable_at_least_one_alert and
     * keeps the screen open; an unchanged list or a null list finishes without saving.
     */
    private void saveAndFinish(){
        if(adapter.isChanged()) {
            List<AlertItem> modelAlerts = adapter.getAlerts();
            if (modelAlerts != null) {
                if (!hasEnabledAlert(modelAlerts))
                    { AppUtils.showShortToast(R.string.msg_enable_at_least_one_alert, Gravity.CENTER); }
                else {
                    // The save is queued before finish(), so the activity closes without waiting
                    // for it.
                    AppExecutors.getInstance().execute(AlertsArrangeActivity.this::saveAlerts);
                    finish();
                }
            } else
                {finish();}
        } else
            {finish();}
    }

    private void showMessageDialog(String msgText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msgText);
        dialogBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // saveAndFinish finishes the screen itself once the order is saved, or keeps it open
        // when no alert is enabled.
        saveAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_arrange);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_icon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent startingIntent = getIntent();
        // The extra decides the type; a missing intent, a missing extra or any unknown value falls
        // back to stock.
        if ( startingIntent!= null && AlertTypes.ALERT_TYPE_REDDIT.equalsIgnoreCase(startingIntent.getStringExtra(AlertTypes.EXTRA_ALERT_TYPE)) ) {
            alertType = AlertTypes.ALERT_TYPE_REDDIT;
        }
        else if( startingIntent!= null && AlertTypes.ALERT_TYPE_STOCK.equalsIgnoreCase(startingIntent.getStringExtra(AlertTypes.EXTRA_ALERT_TYPE)) ) {
            alertType = AlertTypes.ALERT_TYPE_STOCK;
        }
        else
            {alertType = AlertTypes.ALERT_TYPE_STOCK; }

        TextView textView = findViewById(R.id.toolbar_title);

        if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_STOCK))
            {textView.setText(R.string.title_arrange_alerts); }
        else if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_REDDIT))
            {textView.setText(R.string.title_arrange_reddit_alerts); }

        getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.action_bar_background));
        getSupportActionBar().setElevation(0.0f);

        RecyclerView recyclerView = findViewById(R.id.alerts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // load the alerts of the selected type
        alerts = new ArrayList<>();

        if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_STOCK))
            {alerts.addAll(AlertOrderUtils.getStockAlerts());}
        else if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_REDDIT))
            {alerts.addAll(AlertOrderUtils.getRedditAlerts());}

        adapter = new AlertsArrangeAdapter(alerts);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        ActivityUtils.applyWindowStyle(this);

        // The touch callback works on the adapter, so drags reorder the same list that saveAlerts
        // later reads.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alerts_arrange, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveAndFinish();
                break;
            // Reset rewrites the stored order for the current type, reloads it into the adapter
            // and refreshes every row.
            case R.id.action_reset:
                if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_STOCK))
                {
                    AlertOrderUtils.resetStockAlerts();
                    adapter.setAlerts(AlertOrderUtils.getStockAlerts());
                }
                else if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_REDDIT))
                {
                    AlertOrderUtils.resetRedditAlerts();
                    adapter.setAlerts(AlertOrderUtils.getRedditAlerts());
                }
                adapter.notifyDataSetChanged();
                AppUtils.showShortToast(R.string.msg_alerts_reset, Gravity.CENTER);
                break;
            case R.id.action_info:
                if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_STOCK))
                    { showMessageDialog(getString(R.string.info_arrange_alerts)); }
                else if(alertType.equalsIgnoreCase(AlertTypes.ALERT_TYPE_REDDIT))
                    { showMessageDialog(getString(R.string.info_arrange_reddit_alerts)); }
                break;
        }
        // Returns true for every item, including unknown ones, so none reach the superclass.
        return true;
    }
}
