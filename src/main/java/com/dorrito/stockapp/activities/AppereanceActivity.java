/*
 * Hosts AppearanceFragment, a preference screen built from the appearance_preferences XML, under
 * the app toolbar. The fragment sends the two arrange entries to AlertsArrangeActivity with the
 * matching EXTRA_ALERT_TYPE, and drives app-wide night mode from the dark mode switch, storing the
 * choice under "is_dark_mode" in Prefs. Clicks and switch changes go through only when
 * BillingManager reports premium; otherwise a message is shown and an event is logged.
 */
package com.dorrito.stockapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dorrito.stockapp.R;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.AlertTypes;
import com.dorrito.stockapp.billing.BillingManager;

public class AppereanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.action_bar_icon);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppearanceFragment preferenceFragment = AppearanceFragment.newInstance(R.xml.appearance_preferences);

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

    public static class AppearanceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Bundle key for the XML resource id passed by newInstance.
         */
        private static String layoutFileKeyArg = "layoutFileKey";
        SwitchPreferenceCompat darkModeSwitch;

        /**
         * Stores the resource id under layoutFileKeyArg in the argument bundle;
         * onCreatePreferences loads appearance_preferences directly.
         */
        private static AppearanceFragment newInstance(int layoutFileKey) {
            AppearanceFragment fragment = new AppearanceFragment();

            Bundle args = new Bundle();
            args.putInt(layoutFileKeyArg, layoutFileKey);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.appearance_preferences, rootKey);

            Preference arrangeAlerts = findPreference(getString(R.string.key_arrange_alerts));
            arrangeAlerts.setOnPreferenceClickListener(this);

            Preference arrangeReddit = findPreference(getString(R.string.key_arrange_reddit_alerts));
            arrangeReddit.setOnPreferenceClickListener(this);

            darkModeSwitch = findPreference(getString(R.string.key_dark_mode));
            darkModeSwitch.setOnPreferenceChangeListener(this);
            // The switch's initial state and summary come from the stored flag, which is off when
            // never set.
            if (Prefs.getBoolean("is_dark_mode", false)) {
                darkModeSwitch.setChecked(true);
                darkModeSwitch.setSummary(requireContext().getString(R.string.summary_dark_mode_on));
            } else {
                darkModeSwitch.setChecked(false);
                darkModeSwitch.setSummary(requireContext().getString(R.string.summary_dark_mode_off));
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false for non-premium users rejects the change, so the switch keeps its
            // old state.
            if (!BillingManager.getInstance().isPremium()){
                AppUtils.showBottomToast(R.string.msg_premium_required);
                Analytics.logClick("premium_backup_msg_shown");
                return false;
            }
            // Only the dark mode key is handled; a change to any other preference is rejected by
            // the final return false.
            if(preference.getKey().equals(getString(R.string.key_dark_mode))) {
                boolean darkModeEnabled = (boolean) newValue;
                // The flag is stored before the mode is applied, so the next onCreatePreferences
                // shows the matching state.
                Prefs.putBoolean("is_dark_mode", darkModeEnabled);
                if (darkModeEnabled) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    preference.setSummary(requireContext().getString(R.string.summary_dark_mode_on));
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    preference.setSummary(requireContext().getString(R.string.summary_dark_mode_off));
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Same premium gate as onPreferenceChange; a non-premium click opens nothing.
            if (!BillingManager.getInstance().isPremium()){
                AppUtils.showBottomToast(R.string.msg_premium_required);
                Analytics.logClick("premium_backup_msg_shown");
                return false;
            }
            if(preference.getKey().equals(getString(R.string.key_arrange_alerts))) {
                // Open this activity and arrange alerts on the screen
                Intent intent = new Intent(requireContext(), AlertsArrangeActivity.class);
                // The extra selects which list AlertsArrangeActivity loads; stock is also its
                // fallback when the extra is absent.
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
