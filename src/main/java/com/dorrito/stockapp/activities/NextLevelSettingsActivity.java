package com.dorrito.stockapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorrito.stockapp.AlertNotifier;
import com.dorrito.stockapp.CustomRingTonePreference;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockRefreshScheduler;
import com.dorrito.stockapp.serverapis.user.UserAPIImpl;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.BackupRestore;
import com.dorrito.stockapp.ui.GoogleLogin;
import com.dorrito.stockapp.ui.StartupTasks;
import com.dorrito.stockapp.ui.UserPrefs;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * One settings page (stock, alert, notification or backup) in the platform preference
 * framework. Changed prefs reach the parts that cache or act on them; the backup page signs in
 * with Google before it backs up or restores.
 */
public class NextLevelSettingsActivity extends AppCompatActivity {
    private static final String EXTRA_PAGE = "settings_page";
    private final GoogleLogin googleLogin = new GoogleLogin();

    public enum SettingsPage {
        Stock(R.xml.stock_settings, R.string.stock_settings_title),
        Alert(R.xml.alert_settings, R.string.alert_settings_title),
        Notifications(R.xml.notification_settings, R.string.notification_settings_title),
        Backup(R.xml.backup_settings, R.string.backup_settings_title);

        final int xmlRes;
        final int titleRes;

        SettingsPage(int xmlRes, int titleRes) {
            this.xmlRes = xmlRes;
            this.titleRes = titleRes;
        }
    }

    public static Intent newIntent(Context context, SettingsPage page) {
        return new Intent(context, NextLevelSettingsActivity.class).putExtra(EXTRA_PAGE, page.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_level_settings);
        SettingsPage page = SettingsPage.valueOf(getIntent().getStringExtra(EXTRA_PAGE));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(page.titleRes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("xml", page.xmlRes);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.preferences_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, data);
    }

    /** Signs in, then backs up or restores the data under the signed-in account. */
    void runWithSignIn(final boolean backup) {
        googleLogin.setCallback(new GoogleLogin.GoogleLoginCallback() {
            @Override
            public void onLoginSuccess(GoogleSignInAccount account) {
                UserPrefs.setLoggedIn(true);
                BackupRestore backupRestore = new BackupRestore(account.getEmail());
                backupRestore.setCallback(new BackupRestore.BackupCallback() {
                    @Override
                    public void onSuccess(int messageResId) {
                        runOnUiThread(() -> AppUtils.showShortToast(messageResId, Gravity.CENTER));
                    }

                    @Override
                    public void onError(int messageResId) {
                        runOnUiThread(() -> AppUtils.showShortToast(messageResId, Gravity.CENTER));
                    }
                });
                if (backup) {
                    backupRestore.backup();
                } else {
                    backupRestore.restore();
                }
            }

            @Override
            public void onLoginFailure(Exception e) {
                AppUtils.showShortToast(R.string.signin_failure_msg, Gravity.CENTER);
            }
        });
        googleLogin.startSignIn(this);
    }

    public static class PageFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt("xml"));
            Preference sound = findPreference(getString(R.string.pref_alert_sound_key));
            if (sound != null) {
                ((CustomRingTonePreference) sound).setStorageListener(() -> StartupTasks.requestStorageAccess(getActivity()));
            }
            for (String key : new String[]{"backup", "restore"}) {
                Preference preference = findPreference(key);
                if (preference != null) {
                    preference.setOnPreferenceClickListener(this);
                }
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            ((NextLevelSettingsActivity) getActivity()).runWithSignIn(preference.getKey().equals("backup"));
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("pref_check_for_extended_hours_trading")) {
                AppUtils.setExtendedHoursEnabled(prefs.getBoolean(key, false));
            } else if (key.equals("pref_alert_sound_only_once")) {
                AppUtils.setAlertSoundOnlyOnce(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.pref_price_decimal_key))) {
                AppUtils.refreshPriceDecimals();
            } else if (key.equals(getString(R.string.pref_alert_sound_key))) {
                new AlertNotifier().refreshChannel();
            } else if (key.equals(getString(R.string.pref_price_update_interval_key))) {
                StockRefreshScheduler.updateRefreshSchedule();
            } else if (key.equals(getString(R.string.pref_alert_checkbox_key))) {
                StockRefreshScheduler.updateRefreshSchedule();
                UserAPIImpl.getInstance().syncUserPreferences();
            } else if (key.equals(getString(R.string.pref_alert_snooze_time_key))) {
                UserAPIImpl.getInstance().syncUserPreferences();
            }
        }
    }
}
