/*
 * Hosts AppearanceFragment, a preference screen built from the appearance_preferences XML, under
 * the app toolbar. The fragment sends the two arrange entries to AlertsArrangeActivity with the
 * matching EXTRA_ALERT_TYPE, and drives app-wide night mode from the dark mode switch, storing the
 * choice under "is_dark_mode" in AppPreferences. Clicks and switch changes go through only when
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

import com.dorrito.stockapp.AlertTypes;
import com.dorrito.stockapp.AppPreferences;
import com.dorrito.stockapp.Drawables;
import com.dorrito.stockapp.Ids;
import com.dorrito.stockapp.Layouts;
import com.dorrito.stockapp.Strings;
import com.dorrito.stockapp.XmlResources;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.utils.MessageUtils;

import analytics.EventLogger;

public class AppereanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_appearance);

        Toolbar mToolbar = findViewById(Ids.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().w(Drawables.action_bar_icon);

        getSupportActionBar().t(false);
        getSupportActionBar().s(true);

        AppearanceFragment preferenceFragment = AppearanceFragment.newInstance(XmlResources.appearance_preferences);

        getSupportFragmentManager().p().o(Ids.preferences_container,preferenceFragment).h();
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
            fragment.L1(args);

            return fragment;
        }

        @Override
        public void D0(Bundle savedInstanceState) {
            super.D0(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(XmlResources.appearance_preferences, rootKey);

            Preference arrangeAlerts = d(g0(Strings.key_arrange_alerts));
            arrangeAlerts.setOnPreferenceClickListener(this);

            Preference arrangeReddit = d(g0(Strings.key_arrange_reddit_alerts));
            arrangeReddit.setOnPreferenceClickListener(this);

            darkModeSwitch = d(g0(Strings.key_dark_mode));
            darkModeSwitch.setOnPreferenceChangeListener(this);
            // The switch's initial state and summary come from the stored flag, which is off when
            // never set.
            if (AppPreferences.getBoolean("is_dark_mode", false)) {
                darkModeSwitch.G0(true);
                darkModeSwitch.w0(D1().getString(Strings.summary_dark_mode_on));
            } else {
                darkModeSwitch.G0(false);
                darkModeSwitch.w0(D1().getString(Strings.summary_dark_mode_off));
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false for non-premium users rejects the change, so the switch keeps its
            // old state.
            if (!BillingManager.getInstance().isPremium()){
                MessageUtils.showMessage(Strings.msg_premium_required);
                EventLogger.logEvent("premium_backup_msg_shown");
                return false;
            }
            // Only the dark mode key is handled; a change to any other preference is rejected by
            // the final return false.
            if(preference.q().equals(g0(Strings.key_dark_mode))) {
                boolean darkModeEnabled = (boolean) newValue;
                // The flag is stored before the mode is applied, so the next onCreatePreferences
                // shows the matching state.
                AppPreferences.putBoolean("is_dark_mode", darkModeEnabled);
                if (darkModeEnabled) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    preference.w0(D1().getString(Strings.summary_dark_mode_on));
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    preference.w0(D1().getString(Strings.summary_dark_mode_off));
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Same premium gate as onPreferenceChange; a non-premium click opens nothing.
            if (!BillingManager.getInstance().isPremium()){
                MessageUtils.showMessage(Strings.msg_premium_required);
                EventLogger.logEvent("premium_backup_msg_shown");
                return false;
            }
            if(preference.q().equals(g0(Strings.key_arrange_alerts))) {
                // Open this activity and arrange alerts on the screen
                Intent intent = new Intent(D1(), AlertsArrangeActivity.class);
                // The extra selects which list AlertsArrangeActivity loads; stock is also its
                // fallback when the extra is absent.
                intent.putExtra(AlertTypes.EXTRA_ALERT_TYPE, AlertTypes.ALERT_TYPE_STOCK);
                D1().startActivity(intent);
                return true;
            }
            else  if(preference.q().equals(g0(Strings.key_arrange_reddit_alerts))) {
                // Open this activity and arrange reddit alerts on the screen
                Intent intent = new Intent(D1(), AlertsArrangeActivity.class);
                intent.putExtra(AlertTypes.EXTRA_ALERT_TYPE, AlertTypes.ALERT_TYPE_REDDIT);
                D1().startActivity(intent);
                return  true;
            }

            return false;
        }
    }
}
