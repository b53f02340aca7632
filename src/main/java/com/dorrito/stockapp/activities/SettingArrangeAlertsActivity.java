/*
 * Hosts AlertsFragment, a preference screen from arrange_alerts_preferences whose two entries each
 * open AlertsArrangeActivity for stock or reddit alerts. Click listeners are attached in the onActivityCreated
 * override, and the home button simply finishes. Unlike the appearance screen, these entries carry
 * no premium check.
 */
package com.dorrito.stockapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.AlertTypes;

public class SettingArrangeAlertsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_arrange_alerts);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_icon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AlertsFragment preferenceFragment = AlertsFragment.newInstance(R.xml.arrange_alerts_preferences);
        getSupportFragmentManager().beginTransaction().replace(R.id.preferences_container,preferenceFragment).commit();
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

    public static class AlertsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

        /**
         * Bundle key for the XML resource id passed by newInstance.
         */
        private static String layoutFileKeyArg = "layoutFileKey";

        private static AlertsFragment newInstance(int layoutFileKey) {
            AlertsFragment fragment = new AlertsFragment();

            Bundle args = new Bundle();
            args.putInt(layoutFileKeyArg, layoutFileKey);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Both arrange entries get this fragment as their click listener, after super.onActivityCreated
            // returns.
            Preference arrangeAlerts = findPreference(getString(R.string.key_arrange_alerts));

            arrangeAlerts.setOnPreferenceClickListener(this);

            Preference arrangeReddit = findPreference(getString(R.string.key_arrange_reddit_alerts));

            arrangeReddit.setOnPreferenceClickListener(this);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.arrange_alerts_preferences, rootKey);
        }


        @Override
        public boolean onPreferenceClick(Preference preference) {

           // Matches by preference key; the extra tells AlertsArrangeActivity which list to load,
           // and any other preference returns false.
           if(preference.getKey().equals(getString(R.string.key_arrange_alerts))) {
                // Open this activity and arrange alerts on the screen
                Intent intent = new Intent(requireContext(), AlertsArrangeActivity.class);
               intent.putExtra(AlertTypes.EXTRA_ALERT_TYPE, AlertTypes.ALERT_TYPE_STOCK);
               requireContext().startActivity(intent);
                return true;
            }
            else  if(preference.getKey().equals(getString(R.string.key_arrange_reddit_alerts))) {
                // Open this activity and arrange reddit alerts on the screen
                Intent intent = new Intent(requireContext(), AlertsArrangeActivity.class);
               intent.putExtra(AlertTypes.EXTRA_ALERT_TYPE, AlertTypes.ALERT_TYPE_REDDIT);
               requireContext().startActivity(intent);
               return  true;
            }
            return false;
        }
    }
}
