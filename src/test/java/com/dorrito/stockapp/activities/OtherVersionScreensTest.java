/*
 * Checks three screens built on their own: dark mode in the appearance screen, the alert arrange
 * screen reached from the alert settings, and the what's-new list. Each test starts from reset
 * process state and reads results through Prefs, AlertOrderUtils or the views. TestApp.restart is
 * used to prove a value was stored, and premium is granted by reporting a purchase through
 * TestApp.
 */
package com.dorrito.stockapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrito.stockapp.AlertTypes;
import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.TestApp;
import com.dorrito.stockapp.utils.AlertOrderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import models.AlertItem;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Before
    public void setUp() {
        TestApp.resetProcessState();
    }

    /**
     * Reduces alerts to their names so orders can be compared as plain lists.
     */
    private static List<String> names(List<AlertItem> alerts) {
        List<String> names = new ArrayList<>();
        for (AlertItem alert : alerts) {
            names.add(alert.getName());
        }
        return names;
    }

    @Test
    public void darkModeIsPremiumOnlyAndAppliedWhenPaid() throws Exception {
        // The preference fragment sits in preferences_container, and the dark-mode switch is found
        // by its string key.
        AppereanceActivity activity = Robolectric.buildActivity(AppereanceActivity.class).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.preferences_container);
        SwitchPreferenceCompat darkMode = page.findPreference(activity.getString(R.string.key_dark_mode));

        // Without premium the change listener vetoes the switch by returning false, shows a toast
        // and leaves the stored flag off.
        assertFalse(darkMode.callChangeListener(true));
        assertTrue(ShadowToast.showedToast("This needs premium"));
        assertFalse(Prefs.getBoolean("is_dark_mode", false));

        // After a purchase the same change is accepted, stored under is_dark_mode and applied at
        // once as the process-wide night mode.
        TestApp.reportPurchase("premium_monthly299");
        assertTrue(darkMode.callChangeListener(true));
        assertTrue(Prefs.getBoolean("is_dark_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // a new process starts dark, and the app's theme has a dark form
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); // as a new process
        TestApp.restart();
        // The restart alone must bring night mode back to YES, which shows that start-up applies
        // the stored flag.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A night configuration is built and colorBackground is resolved from AppTheme under it; a
        // luminance below 0.1 means the theme's night form has a dark background.
        android.content.res.Configuration night = new android.content.res.Configuration(activity.getResources().getConfiguration());
        night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES;
        android.util.TypedValue background = new android.util.TypedValue();
        new android.view.ContextThemeWrapper(activity.createConfigurationContext(night), R.style.AppTheme)
                .getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(android.graphics.Color.luminance(background.data) < 0.1f);
        // Default night mode is static, so it is set back to NO to keep later tests in this
        // process from starting dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void arrangedOrderIsKeptResetAndNeedsOneAlertOn() throws Exception {
        SettingArrangeAlertsActivity settings = Robolectric.buildActivity(SettingArrangeAlertsActivity.class).setup().get();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.preferences_container);
        // Clicking the arrange entry starts the arrange screen with the stock alert type as its
        // extra; the same intent is used to open that screen twice below.
        page.findPreference(settings.getString(R.string.key_arrange_alerts)).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AlertTypes.ALERT_TYPE_STOCK, intent.getStringExtra(AlertTypes.EXTRA_ALERT_TYPE));
        // defaults is read before any change and serves as the reference order.
        List<String> defaults = names(AlertOrderUtils.getStockAlerts());

        AlertsArrangeActivity arrange = Robolectric.buildActivity(AlertsArrangeActivity.class, intent).setup().get();
        // Moving position 0 to 2 turns [a, b, c, ...] into [b, c, a, ...], which the checks after
        // restart match: the old first at index 2 and the old second at index 0.
        RecyclerView list = arrange.findViewById(R.id.alerts_list);
        ((adapters.AlertsArrangeAdapter) list.getAdapter()).onMove(0, 2);
        // With at least one alert on, back saves the order and finishes the screen.
        arrange.onBackPressed();
        assertTrue(arrange.isFinishing());
        TestApp.drainBackground();

        TestApp.restart();
        List<String> saved = names(AlertOrderUtils.getStockAlerts());
        assertEquals(defaults.get(0), saved.get(2));
        assertEquals(defaults.get(1), saved.get(0));

        arrange = Robolectric.buildActivity(AlertsArrangeActivity.class, intent).setup().get();
        // Reset brings back the default order at once, without leaving the screen.
        shadowOf(arrange).clickMenuItem(R.id.action_reset);
        assertEquals(defaults, names(AlertOrderUtils.getStockAlerts()));
        list = arrange.findViewById(R.id.alerts_list);
        TestApp.layout(arrange.getWindow().getDecorView());
        // Every row's switch is turned off; back is then refused, the screen stays open and a
        // toast asks for one alert to stay on.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ((SwitchCompat) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.enabled)).setChecked(false);
        }
        arrange.onBackPressed();
        assertFalse(arrange.isFinishing());
        assertTrue(ShadowToast.showedToast("Keep at least one alert on"));
    }

    @Test
    public void whatsNewListsEveryTitleWithItsDetail() {
        // Each title is a group whose only child, at index 0, is its detail, and every group
        // starts expanded.
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.whats_new_list);
        String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.whats_new_titles);
        String[] details = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.whats_new_details);
        assertEquals(titles.length, list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getExpandableListAdapter().getGroup(i));
            assertEquals(details[i], list.getExpandableListAdapter().getChild(i, 0));
            assertTrue(list.isGroupExpanded(i));
        }
    }
}
