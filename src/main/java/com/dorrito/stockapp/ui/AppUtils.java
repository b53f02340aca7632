/*
 * Static helpers shared by the UI for cached preferences, price and date formatting, alert timing,
 * expiry checks, id generation, SIM country lookup, market-session checks and toasts. One lazily
 * built US-locale NumberFormat is shared by every price helper: ensureFormatter creates it on
 * first use, and refreshPriceDecimals must be called after the decimal preference changes so the
 * new value takes effect. The extended-hours and alert-sound flags are cached in static fields,
 * filled by loadPrefs and kept in step with preferences by their setters. nextUniqueId keeps its
 * own state across calls in two further static fields.
 */
package com.dorrito.stockapp.ui;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dorrito.stockapp.Prefs;
import com.dorrito.stockapp.R;
import com.dorrito.stockapp.StockAppApplication;
import com.dorrito.stockapp.activities.MainActivity;
import com.dorrito.stockapp.stockapi.YahooAPIStock;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Cached copies of preferences; they hold false until loadPrefs runs.
     */
    private static boolean extendedHoursEnabled;
    private static boolean alertSoundOnlyOnce;
    private static int decimalPlaces = 2;
    private static NumberFormat priceFormat;
    /**
     * State for nextUniqueId: the last base key handed out and the next suffix to append if that
     * key repeats within the same second.
     */
    private static String lastUniqueKey = "";
    private static int uniqueKeySuffix = 1;

    /**
     * Call before the cached getters are read; alert-sound-once defaults to true when never saved,
     * extended hours to false.
     */
    public static void loadPrefs(){
        extendedHoursEnabled = Prefs.getBoolean("pref_check_for_extended_hours_trading", false);
        alertSoundOnlyOnce = Prefs.getBoolean("pref_alert_sound_only_once", true);
    }

    public static boolean getExtendedHoursEnabled(){
        return extendedHoursEnabled;
    }

    public static void setExtendedHoursEnabled(boolean status){
        extendedHoursEnabled = status;
        Prefs.putBoolean("pref_check_for_extended_hours_trading", status);
    }

    public static void setAlertSoundOnlyOnce(boolean status){
        alertSoundOnlyOnce = status;
        Prefs.putBoolean("pref_alert_sound_only_once", status);
    }

    /**
     * True while MainActivity reports itself paused, or whenever the play-once preference is set.
     */
    public static boolean isAlertSoundSuppressed(){
        return MainActivity.isPaused || alertSoundOnlyOnce;
    }


    /**
     * Re-reads the decimal preference and applies it to the shared formatter; a non-numeric stored
     * value makes Integer.parseInt throw NumberFormatException.
     */
    public static void refreshPriceDecimals(){
        decimalPlaces = Integer.parseInt(Prefs.getString(
                StockAppApplication.getContext().getString(R.string.pref_price_decimal_key), "2"));
        ensureFormatter();
        priceFormat.setMaximumFractionDigits(decimalPlaces);
    }

    public static String formatChange(Double change) {
        ensureFormatter();
        String formatted = priceFormat.format(change);
        // Only positive values get a "+"; negatives already carry "-" from the formatter and zero
        // stays unsigned, so with 2 decimals 1.5 gives "+1.5" and -0.25 gives "-0.25".
        if(change>0) formatted = "+"+formatted;
        return formatted;
    }

    public static String formatPrice(Double value) {
        if(value == null) return "";
        ensureFormatter();
        return priceFormat.format(value);
    }

    /**
     * Drops everything from the first dot on, so "12.50" becomes "12" and "7" is returned
     * unchanged.
     */
    public static String stripDecimals(String value){
        if(value.contains("."))
            value = value.split(Pattern.quote("."))[0];
        return value;
    }

    /**
     * Date that many days from now in the device time zone, e.g. "05-Mar-2024" style; a negative
     * count moves back in time.
     */
    public static String formatDateAfterDays(int numOfDays){
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, numOfDays);
        return df.format(cal.getTime());
    }

    /**
     * Milliseconds until the configured alert window next opens, or 0 when the preference is "0"
     * or the current time is inside the window.
     */
    public static long getBackgroundAlertDelay(){
        String timeZone = Prefs.getString(
                StockAppApplication.getContext().getString(R.string.pref_background_alert_time_key), "0");
        if(timeZone.equalsIgnoreCase("0")) return 0;
        // Window for preference values other than "0", "2" and "3".
        String startTime = "09:00", endTime = "16:00";
        if(timeZone.equalsIgnoreCase("2")){
            startTime = "08:00";
            endTime = "20:00";
        }else if(timeZone.equalsIgnoreCase("3")) {
            startTime = "05:00";
            endTime = "20:00";
        }

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        Date openTime;
        Date closeTime;

        try {
            // Parsing "HH:mm" alone yields a time on 1 January 1970, so the current time is moved
            // to that same date below and only the time of day is compared.
            openTime = format.parse(startTime);
            Calendar openCal = Calendar.getInstance(Locale.US);
            openCal.setTime(openTime);

            closeTime = format.parse(endTime);
            Calendar closeCal = Calendar.getInstance(Locale.US);
            closeCal.setTime(closeTime);

            long delay = 0;
            Date desiredTime = Calendar.getInstance(Locale.US).getTime();
            Calendar desiredCal = Calendar.getInstance(Locale.US);
            desiredCal.setTime(desiredTime);
            desiredCal.set(Calendar.YEAR, 1970);
            desiredCal.set(Calendar.MONTH, 0);
            desiredCal.set(Calendar.DATE,1);
            desiredTime = desiredCal.getTime();
            // Both bounds are strict, so exactly at the open or close minute the code falls
            // through to the delay calculation.
            if ( desiredTime.after(openCal.getTime()) && desiredTime.before(closeCal.getTime()) ) {
                //If current time is within open and close timings, show 0 minutes delay.
                return delay;
            }
            // Reached only outside the window; being after open here means at or past close, so
            // the target becomes the next day's open. With 09:00–16:00 and a current time of 17:30
            // the delay is 2 Jan 09:00 minus 1 Jan 17:30, 15.5 hours; at 07:00 it is 2 hours.
            if (desiredTime.after(openCal.getTime())) {
                //If current time is after close timings, show delay of next day.
                openCal.set(Calendar.DATE, 2);
            }
            //If current time is before open timings, show delay of current day
            delay = openCal.getTimeInMillis() - desiredTime.getTime();
            Log.d("tarun_time_delay", "Time diff in hrs = "+(delay / (1000 * 60 * 60))+" and min = "+(float) (delay % (1000 * 60 * 60) / (1000 * 60))+" and in Millisec = "+delay);
            return delay;
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * The display form of a ticker: upper case.
     */
    public static String formatTicker(String ticker) {
        return ticker.toUpperCase(Locale.US);
    }

    public static String getAppString(int resId){ return StockAppApplication.getContext().getString(resId); }

    public static String getAppStringWithArgs(int resId, Object... args){ return StockAppApplication.getContext().getString(resId, args); }

    /**
     * Builds "W" plus whole seconds elapsed since a fixed reference time. Repeats within one
     * second get a growing suffix: three calls in the same second give "W123", "W1231" and
     * "W1232"; a new second resets the suffix to 1.
     */
    public static String nextUniqueId(){
        long timestamp = (new Date().getTime() - 1577860200000L)/1000;
        String key = "W"+timestamp;
        if(lastUniqueKey.equalsIgnoreCase(key)){
            key += uniqueKeySuffix;
            uniqueKeySuffix += 1;
        }else {
            lastUniqueKey = key;
            uniqueKeySuffix = 1;
        }
        return key;
    }

    /**
     * Prefers the SIM's country, then for non-CDMA phones the network's; only two-letter codes
     * count and they are lower-cased. Any exception while querying is swallowed and yields "".
     */
    public static String getSimCountryCode(Context context){
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase(Locale.US);
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
                countryCode = tm.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Expired only when strictly more than the period plus the extra days has passed, e.g. 1 HOUR
     * with 1 extra day needs over 25 hours; the UTC calendar does not change the epoch
     * milliseconds compared.
     */
    public static boolean isExpired(long oldTimestamp, int unitPeriod, TimeUnit unit, int extraDays){
        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        long diff = timestamp - oldTimestamp;
        return diff > TimeUnit.MILLISECONDS.convert(unitPeriod, unit) + TimeUnit.MILLISECONDS.convert(extraDays, TimeUnit.DAYS);
    }

    public static boolean isOlderThan(long oldTimestamp, int unitPeriod, TimeUnit unit){
        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        long diff = timestamp - oldTimestamp;
        return diff > TimeUnit.MILLISECONDS.convert(unitPeriod, unit);
    }

    /**
     * Alerts count as enabled only when the checkbox preference (default true) is on and no delay
     * is pending, i.e. the alert-time preference is "0" or the current time is inside its window.
     */
    public static boolean isBackgroundAlertEnabled() {
        boolean pref = StockAppApplication.getDefaultPrefs().getBoolean(
                StockAppApplication.getContext().getString(R.string.pref_alert_checkbox_key), true);
        return pref && isAlertTimeZero();
    }

    private static boolean isAlertTimeZero() {
        return getBackgroundAlertDelay() == 0;
    }
    public static boolean isExtendedHoursStock(YahooAPIStock stock){
        return isPreMarket(stock) || isPostMarket(stock);
    }

    public static boolean isPostMarket(YahooAPIStock stock){
        // Needs a non-null stock whose market state starts with "POST" and a non-empty post-market
        // price; isPreMarket applies the same test with "PRE".
        return stock != null && stock.getMarketState().startsWith("POST") && !stock.getPostMarketPrice().isEmpty();
    }

    public static boolean isPreMarket(YahooAPIStock stock){
        return stock != null && stock.getMarketState().startsWith("PRE") && !stock.getPreMarketPrice().isEmpty();
    }

    public static Number parsePrice(String value) throws ParseException {
        ensureFormatter();
        return priceFormat.parse(value);
    }

    private static void ensureFormatter() {
        if(priceFormat == null) {
            priceFormat = NumberFormat.getInstance(Locale.US);
            decimalPlaces = Integer.parseInt(Prefs.getString(
                    StockAppApplication.getContext().getString(R.string.pref_price_decimal_key), "2"));
            priceFormat.setMaximumFractionDigits(decimalPlaces);
            // Grouping is off, so 1234.5 formats as "1234.5" and parsePrice accepts input without
            // thousands separators.
            priceFormat.setGroupingUsed(false);
        }
    }

    /**
     * First call stores the current time and returns true. Later calls return true only once at
     * least 24 hours have passed, since toDays truncates, and only then replace the stored time;
     * after 23 hours the result is false and the old time is kept.
     */
    public static boolean isNewQueryDay(){
        String lastQueryTimestamp = Prefs.getString("com.dorrito.last_query_time", "");
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if(lastQueryTimestamp.isEmpty()){
            Prefs.putString("com.dorrito.last_query_time", String.valueOf(currentTime));
            return true;
        }
        long lastQueryTime = Long.parseLong(lastQueryTimestamp);
        currentTime = Calendar.getInstance().getTimeInMillis();
        int daysPassed = (int)TimeUnit.MILLISECONDS.toDays(currentTime - lastQueryTime);
        boolean isNewDay = daysPassed > 0;
        if(isNewDay) Prefs.putString("com.dorrito.last_query_time", String.valueOf(currentTime));
        return isNewDay;
    }

    public static boolean shouldShowAd(Context context){
        String simCode = AppUtils.getSimCountryCode(context);
        // Requires the SIM country to match "in" case-insensitively and the stored shown-count to
        // be below 20; an empty SIM code always fails.
        return simCode.equalsIgnoreCase("in") && Prefs.getInt("stockapp_pref_ad_shown_count", 0) < 20;
    }

    public static void showLongToast(int stringId, int gravity){
        Toast mToast = Toast.makeText(StockAppApplication.getContext(),stringId,Toast.LENGTH_LONG);
        mToast.setGravity(gravity,0,0);
        mToast.show();
    }

    public static void showShortToast(int stringId, int gravity) {
        Toast mToast = Toast.makeText(StockAppApplication.getContext(),stringId,Toast.LENGTH_SHORT);
        mToast.setGravity(gravity,0,0);
        mToast.show();
    }

    public static void showBottomToast(int stringId) {
        Toast mToast = Toast.makeText(StockAppApplication.getContext(),stringId,Toast.LENGTH_SHORT);
        // Shown at the bottom, lifted by the walkthrough_margin_high dimension in pixels.
        mToast.setGravity(Gravity.BOTTOM,0,StockAppApplication.getContext().getResources().getDimensionPixelSize(R.dimen.walkthrough_margin_high));
        mToast.show();
    }
}
