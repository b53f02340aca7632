/*
 * Dialog-based preference that stores a ringtone choice as a URI string and shows the ringtone's
 * title as its summary. The constructor builds the platform android.preference.RingtonePreference
 * only to parse the ringtone attributes from the same XML, then reads its own styleable
 * attributes. Every change goes through updateRinger, which compares the new URI with the
 * persisted one, writes it via persistUri and keeps the in-memory ringtoneUri in step.
 * getRingtoneTitle resolves that URI for getSummary() and RingtoneSummaryProvider, and instance state
 * carries the persisted URI in SavedState, feeding it back through setRingtoneUri on restore.
 */
package com.dorrito.stockapp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public class RingtonePreference extends DialogPreference {

    private int ringtoneType;

    private boolean showDefault;

    private boolean showSilent;

    /**
     * Last URI passed through updateRinger; it is also the fallback when reading the persisted
     * string, and getSummary() and the summary provider treat null as no selection.
     */
    private Uri ringtoneUri;

    private boolean persistValue;

    /**
     * Optional format from the summaryFormat attribute; getSummary() passes the ringtone title as its
     * single argument.
     */
    private CharSequence summaryFormat;

    /**
     * Fallback summary for getSummary() when no ringtone or title is available; setSummary keeps it in step with
     * explicitly set summaries.
     */
    private CharSequence defaultSummary;

    private int defaultSentinel = 0x9000;

    private int silentSentinel = 0x9001;

    public RingtonePreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A throwaway platform RingtonePreference built from the same attrs parses ringtoneType,
        // showDefault and showSilent, so this class does not read those attributes itself.
        final android.preference.RingtonePreference alertPreference = new android.preference.RingtonePreference(context, attrs, defStyleAttr, defStyleRes);
        ringtoneType = alertPreference.getRingtoneType();
        showDefault = alertPreference.getShowDefault();
        showSilent = alertPreference.getShowSilent();
        // Taken from super.getSummary() before the summary provider below is installed.
        defaultSummary =  super.getSummary();

        // defStyleRes is 0 here, so only the XML attrs and the theme attribute supply these
        // values.
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.RingtonePreference, defStyleAttr, 0);
        persistValue = a.getBoolean(Styleables.RingtonePreference_persistValue, true);
        summaryFormat = a.getText(Styleables.RingtonePreference_summaryFormat);

        // With useSimpleSummaryProvider set, getSummary() always defers to the shared
        // RingtoneSummaryProvider and never uses summaryFormat.
        if (a.getBoolean(Styleables.RingtonePreference_useSimpleSummaryProvider, false))
            {setSummaryProvider(RingtoneSummaryProvider.getInstance());}

        a.recycle();
    }

    /**
     * Processes a ring tone.
     */
    private void updateRinger(final Uri uri, final boolean fromRestore) {
        // Compares against the stored value rather than ringtoneUri, so a URI already in storage
        // counts as unchanged even if the field differs.
        Uri oldRingtoneUri = getPersistedUri();

        boolean different = ((oldRingtoneUri != null) && (oldRingtoneUri.equals(uri) == false))
                || (uri != null && uri.equals(oldRingtoneUri) == false);

        // fromRestore forces the write even when nothing changed, so onSetInitialValue always
        // brings ringtoneUri in line with storage.
        if (different || fromRestore) {
            // shouldDisableDependents() is sampled before and after the write; since it reports true while nothing is
            // persisted, storing the first URI or clearing it can flip the result, and only then
            // is notifyDependencyChange called with the negation of the earlier value.
            boolean silent = shouldDisableDependents();

            // The field is set before persisting so getPersistedUri's fallback and
            // getRingtoneTitle already see the new URI.
            ringtoneUri = uri;
            persistUri(uri);

            boolean silentAfter = shouldDisableDependents();
            notifyChanged();

            if (silentAfter != silent)
                {notifyDependencyChange(!silent);}
        }
    }

    /*
     * Also reports true while no ringtone uri is persisted.
     */
    @Override
    public boolean shouldDisableDependents() {
        return super.shouldDisableDependents() || this.getPersistedUri() == null;
    }

    @Override
    public CharSequence getSummary() {
        // A summary provider, when set, takes precedence over every other source.
        if(getSummaryProvider() != null) {
            return getSummaryProvider().provideSummary(this);
        }

        if (ringtoneUri == null)
            {return defaultSummary;}

        final String name = this.getRingtoneTitle();

        // Fallback order: no title gives defaultSummary; a title without summaryFormat is shown
        // bare; otherwise, for example, format "Tone: %s" with title "Chime" yields "Tone: Chime".
        if ((summaryFormat == null) || (name == null)) {
            return name != null ? name : defaultSummary;
        } else {
            return String.format(summaryFormat.toString(), name);
        }
    }

    /**
     * Returns the stored value, which getPersistedUri falls back to ringtoneUri for only when
     * nothing is stored.
     */
    public Uri getRingtoneUri() {
        return this.getPersistedUri();
    }

    /**
     * Works on the in-memory ringtoneUri: URIs that RingtoneManager.getDefaultType recognises as
     * system defaults map to localized names, any other URI is looked up by its MediaStore title,
     * and null comes back when no row is found or the query throws.
     */
    public String getRingtoneTitle() {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();

        String[] columns = { MediaStore.Audio.Media.TITLE };
        String retVal = null;
        int type = RingtoneManager.getDefaultType(ringtoneUri);

        if (RingtoneManager.TYPE_ALL == type)
            {return context.getString(Strings.default_ringtone);}

        if(RingtoneManager.TYPE_NOTIFICATION == type)
            {return context.getString(Strings.default_notification_sound);}

        // A null URI yields no title; callers then fall back to defaultSummary or the provider's
        // fixed string.
        if (ringtoneUri == null)
            {return null;}

        // TYPE_ALL and TYPE_RINGTONE both show the default ringtone name.
        if (RingtoneManager.TYPE_RINGTONE == type)
            {return context.getString(Strings.default_ringtone);}

        if (RingtoneManager.TYPE_ALARM == type)
            {return context.getString(Strings.default_alarm_sound);}

        // Only the first row's TITLE column is used; any exception leaves retVal null.
        try {
            Cursor cur = cr.query(this.ringtoneUri, columns, null, null, null);

            if (null != cur) {
                if (cur.moveToFirst())
                    {retVal = cur.getString(0); }
                cur.close();
            }
        } catch (Exception ignored) {  }

        return retVal;
    }

    protected Uri getPersistedUri() {
        // The current ringtoneUri is the default, so before anything is stored the in-memory value
        // is reported.
        String persisted = this.getPersistedString(ringtoneUri == null ? null : ringtoneUri.toString());
        // Empty and null both mean no ringtone.
        return !TextUtils.isEmpty(persisted) ? Uri.parse(persisted) : null;
    }

    protected void persistUri(Uri res) {
        // Null is written as an empty string; getPersistedUri maps that back to null.
        this.persistString(res != null ? res.toString() : "");
    }

    public void setRingtoneUri(Uri val) {
        // Not forced, so setting the URI that is already persisted changes nothing.
        updateRinger(val, false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept as a raw string and parsed in onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this class's own SavedState is unwrapped; any other state, including null, goes
        // straight to super.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        //Restore the ringtone uri from the saved state
        SavedState r = (SavedState) state;
        super.onRestoreInstanceState(r.getSuperState());

        // Replays the saved URI through the normal change path, so it is persisted and the shouldDisableDependents()
        // comparison in updateRinger runs as for any other change.
        this.setRingtoneUri(r.ringtoneUri);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // When isPersistent() is true, no extra state is wrapped and restore takes the plain super path.
        if (isPersistent()) {
            return superState;
        }

        //Save the ringtone uri in a custom saved state
        SavedState s = new SavedState(superState);
        // The persisted URI is saved, not the in-memory field.
        s.ringtoneUri = this.getRingtoneUri();
        return s;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        Object def = defaultValue;
        // A stored value wins; the XML default from onGetDefaultValue is used only when nothing is
        // stored.
        String val = getPersistedString((String) def);
        Uri uri = !TextUtils.isEmpty(val) ? Uri.parse(val) : null;
        // fromRestore true makes updateRinger write and refresh even when the value already
        // matches storage.
        updateRinger(uri, true);
    }

    @Override
    public void setSummary(CharSequence summary) {
        // After the superclass update, defaultSummary mirrors the explicit summary so getSummary() can fall
        // back to it; null clears it, and an equal summary leaves it alone.
        super.setSummary(summary);

        if (summary == null && defaultSummary != null) {
            defaultSummary = null;
        } else if (summary != null && !summary.equals(defaultSummary)) {
            defaultSummary = summary.toString();
        }
    }

    public RingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RingtonePreference(Context context, AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context,
                android.R.attr.dialogPreferenceStyle,
                android.R.attr.dialogPreferenceStyle));
    }

    /**
     * Parcels the ringtone URI after the superclass state; the Parcel constructor reads in the
     * same order, so both must change together.
     */
    private static class SavedState extends BaseSavedState {

        private Uri ringtoneUri;

        public SavedState(Parcel source) {
            super(source);
            //Regain the saved state
            ringtoneUri = source.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            //Write the state
            dest.writeParcelable(ringtoneUri, flags);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Parcelable needs this public static CREATOR to rebuild SavedState from a Parcel.
         */
        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Shared summary provider for RingtonePreference instances, created lazily on first use.
     */
    public static final class RingtoneSummaryProvider implements SummaryProvider {
        private static RingtoneSummaryProvider instance;
        private RingtoneSummaryProvider() { }

        public static RingtoneSummaryProvider getInstance() {

            // Created on the first call; every later call returns the same object.
            if (instance == null)
                {instance = new RingtoneSummaryProvider();}

            return instance;
        }

        @Override
        public CharSequence provideSummary(Preference preference) {
            // The cast means this provider can only be attached to a RingtonePreference.
            return summaryOf((RingtonePreference)preference);
        }

        public CharSequence summaryOf(RingtonePreference preference) {
            // With no ringtone a fixed string resource is shown; otherwise the title, which can be
            // null when the media lookup finds nothing.
            if(preference.ringtoneUri == null) {
                return preference.getContext().getString(androidx.preference.R.string.not_set);
            } else {
                return preference.getRingtoneTitle();
            }
        }
    }
}
