/*
 * Hosts the app's settings screen: the fragment inflates a container layout and swaps a framework
 * PreferenceFragment into it through the activity's framework fragment manager. The preference
 * fragment loads the preference XML and registers itself as click handler for seven preferences.
 * It routes each click by key to a settings sub-page, an external privacy page, the walkthrough or
 * sign-out. Sign-out is static and needs an Activity, so the preference fragment records its
 * activity in the static hostActivity field on create and clears it on destroy.
 */
package com.dorrito.stockapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.activities.NextLevelSettingsActivity;
import com.dorrito.stockapp.activities.WalkthroughActivity;
import com.dorrito.stockapp.alertcheck.Analytics;
import com.dorrito.stockapp.billing.BillingManager;
import com.dorrito.stockapp.ui.AppUtils;
import com.dorrito.stockapp.ui.GoogleLogin;
import com.dorrito.stockapp.ui.UserPrefs;

public class SettingsFragment extends Fragment {

    /**
     * Shared between the static signOut and the preference fragment's lifecycle; cleared by that
     * fragment's onDestroy when it still points at that fragment's activity.
     */
    private static Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_settings, container, false);
        // Without an activity or its fragment manager, the bare container is returned with no
        // preferences inside.
        if (getActivity() == null || getActivity().getFragmentManager() == null) {
            return rootView;
        }
        // Using replace rather than add keeps a single preference fragment in the container when
        // the view is created again.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.settingsContainer, new SettingsPreferenceFragment()).commit();
        return rootView;
    }


    public static class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_settings);
            hostActivity = getActivity();
            findPreference(getString(R.string.stocks_preference_key)).setOnPreferenceClickListener(this);
            findPreference(getString(R.string.alert_preference_key)).setOnPreferenceClickListener(this);
            findPreference(getString(R.string.pref_privacy_policy_key)).setOnPreferenceClickListener(this);
            findPreference(getString(R.string.notification_preference_key)).setOnPreferenceClickListener(this);
            findPreference("backup_preference").setOnPreferenceClickListener(this);
            findPreference("logout_preference").setOnPreferenceClickListener(this);
            findPreference("tutorial_preference").setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Only clears the field if it still holds this fragment's activity, so a newer
            // preference fragment that already stored its own activity keeps it.
            if (hostActivity == getActivity()) hostActivity = null;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals(getString(R.string.stocks_preference_key))) {
                getActivity().startActivity(NextLevelSettingsActivity.newIntent(getActivity(), NextLevelSettingsActivity.SettingsPage.Stock));
                return true;
            }
            if (preference.getKey().equals(getString(R.string.alert_preference_key))) {
                // Started for a result with request code 102, so the activity's onActivityResult
                // can react when the alert settings page closes.
                getActivity().startActivityForResult(NextLevelSettingsActivity.newIntent(getActivity(), NextLevelSettingsActivity.SettingsPage.Alert), 102);
                return true;
            }
            if (preference.getKey().equals(getString(R.string.notification_preference_key))) {
                getActivity().startActivity(NextLevelSettingsActivity.newIntent(getActivity(), NextLevelSettingsActivity.SettingsPage.Notifications));
                return true;
            }
            if (preference.getKey().equals(getString(R.string.pref_privacy_policy_key))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://stockapp.example/privacy-policy"));
                startActivity(intent);
                return true;
            }
            if (preference.getKey().equals("backup_preference")) {
                // Backup is a paid feature: without a monthly or premium purchase, a toast
                // explains this and the event is logged instead of opening the page.
                if(BillingManager.getInstance().hasMonthlyOrPremium()) {
                    getActivity().startActivity(NextLevelSettingsActivity.newIntent(getActivity(), NextLevelSettingsActivity.SettingsPage.Backup));
                }
                else {
                    AppUtils.showBottomToast(R.string.premium_msg_for_backup_msg);
                    Analytics.logClick("premium_backup_msg_shown");
                }
                return true;
            }
            if (preference.getKey().equals("logout_preference")) {
                signOut();
                return true;
            }
            else if (preference.getKey().equalsIgnoreCase("tutorial_preference")){
                startActivity(new Intent(getActivity(), WalkthroughActivity.class));
            }
            return false;
        }
    }

    /**
     * Runs GoogleLogin.silentSignIn against hostActivity; the callback's success path shows the
     * sign-out toast and sets the logged-in flag to false, while failure only shows a toast.
     */
    private static void signOut() {
        final GoogleLogin googleLogin = new GoogleLogin();
        final GoogleLogin.GoogleLoginCallback callback = new GoogleLogin.GoogleLoginCallback() {
            @Override
            public void onLoginSuccess(GoogleSignInAccount account) {
                AppUtils.showBottomToast(R.string.signout_success_msg);
                UserPrefs.setLoggedIn(false);
            }

            @Override
            public void onLoginFailure(Exception e) {
                AppUtils.showBottomToast(R.string.signout_failure_msg);
            }
        };
        googleLogin.setCallback(callback);
        googleLogin.silentSignIn(hostActivity);
    }
}
