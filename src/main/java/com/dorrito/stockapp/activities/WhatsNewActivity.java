/*
 * Shows release notes from two string arrays as an expandable list, one group per title with its
 * detail as the only child. loadGroups builds groupTitles and childMap, HelpExpandableListAdapter renders
 * them, and expandAllGroups opens every group once the adapter is set. newIntent builds the launch
 * intent for callers.
 */
package com.dorrito.stockapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.adapter.HelpExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WhatsNewActivity extends AppCompatActivity {
    private HelpExpandableListAdapter adapter;
    private List<String> groupTitles;
    /**
     * Keyed by title; a repeated title keeps only the last detail, which both groups then show.
     */
    private HashMap<String, List<String>> childMap;
    ExpandableListView listView;

    /**
     * Must run after setAdapter, since groups are expanded by their index in groupTitles.
     */
    private void expandAllGroups() {
        if (groupTitles != null && groupTitles.size() > 0) {
            for (int i = 0; i < groupTitles.size(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, WhatsNewActivity.class);
    }

    private void loadGroups() {
        groupTitles = new ArrayList<>();
        childMap = new HashMap<>();

        String[] headers = getResources().getStringArray(R.array.whats_new_titles);
        groupTitles.addAll(Arrays.asList(headers));

        String[] details = getResources().getStringArray(R.array.whats_new_details);
        // Pairs titles and details by index: whats_new_details needs at least as many entries as
        // whats_new_titles or details[i] throws, and extra details are ignored.
        for (int i = 0; i < headers.length; i++) {
            List<String> child = new ArrayList<>();
            child.add(details[i]);
            childMap.put(headers[i], child);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_icon);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.title_whats_new);

        listView = findViewById(R.id.whats_new_list);
        listView.setGroupIndicator(null);

        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);

        loadGroups();
        adapter = new HelpExpandableListAdapter(this, groupTitles, childMap);
        listView.setAdapter(adapter);
        expandAllGroups();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so none reach the superclass.
        return true;
    }
}
