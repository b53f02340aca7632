/*
 * Shows a help screen as an expandable list in which each title expands to its description, both
 * read from string-array resources. loadHelpItems pairs the two arrays by position into a title
 * list and a title-to-descriptions map. onCreate must call it before it builds the
 * HelpExpandableListAdapter, which receives both. The toolbar home button closes the screen.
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

public class HelpActivity extends AppCompatActivity {

    private List<String> titles;
    private HashMap<String, List<String>> descriptionsByTitle;
    private HelpExpandableListAdapter adapter;

    public static Intent createIntent(final Context context) {
        return new Intent(context, HelpActivity.class);
    }

    private void loadHelpItems() {
        titles = new ArrayList<>();
        descriptionsByTitle = new HashMap<>();
        String[] titleArray = getResources().getStringArray(R.array.help_list_title);
        titles.addAll(Arrays.asList(titleArray));
        String[] descArray = getResources().getStringArray(R.array.help_list_desc);
        // Titles and descriptions pair by index, so help_list_desc needs at least as many entries
        // as help_list_title or descArray access throws. Titles [T0, T1] with descriptions [D0,
        // D1] map T0 to [D0] and T1 to [D1]. Each group gets exactly one child, and a repeated
        // title keeps only its last description.
        int index = 0;
        for (String title : titleArray) {
            List<String> description = new ArrayList<>();
            description.add(descArray[index++]);
            descriptionsByTitle.put(title, description);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.help_title);

        ExpandableListView expandableListView = findViewById(R.id.expandable_list);
        // Passing null removes the default expand arrow from group rows.
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildDivider(getResources().getDrawable(R.color.white));
        expandableListView.setDivider(getResources().getDrawable(R.color.white));

        loadHelpItems();
        adapter = new HelpExpandableListAdapter(this,
                titles, descriptionsByTitle);
        expandableListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home item finishes, but true is returned for every item, so all selections
        // count as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
