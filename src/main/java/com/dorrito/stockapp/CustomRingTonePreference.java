/*
 * Ringtone preference that first asks which kind of tone to browse (notification, alarm or
 * ringtone) and only then opens the system picker. The chosen list index is stored in
 * KEY_SOUND_TYPE and the matching RingtoneManager type in KEY_SOUND_TYPE_SAVED, but only after the
 * picker returns a URI and the user has the ringtone purchase. A SecurityException thrown while
 * opening the picker is passed to the registered StorageAccessListener so the host can ask for
 * storage access.
 */
package com.dorrito.stockapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrito.stockapp.billing.BillingManager;

import java.util.List;

public class CustomRingTonePreference extends RingtonePreference {

	/**
	 * Set by the host screen; null means SecurityException from the picker is swallowed silently.
	 */
	@Nullable
	private StorageAccessListener storageListener;
	/**
	 * RingtoneManager type derived from selectedIndex; kept in step by every path that changes the
	 * index.
	 */
	public int ringtoneType;
	int selectedIndex;

	public CustomRingTonePreference(Context context) {
		super(context);
	}

	public CustomRingTonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRingTonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomRingTonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private ResolveInfo findResolveInfoByPackage(List<ResolveInfo> resolveList, String packageContent) {
		ResolveInfo resolveInfo = null;
		for (ResolveInfo chosenResolveInfo : resolveList) {
			// Substring match, and the loop keeps going, so the last matching entry in the list
			// wins.
			if (chosenResolveInfo.activityInfo.packageName.contains(packageContent)) {
				resolveInfo = chosenResolveInfo;
			}
		}
		return resolveInfo;
	}

	/**
	 * Index 1 maps to TYPE_ALARM and 2 to TYPE_RINGTONE; 0 and any other value map to
	 * TYPE_NOTIFICATION.
	 */
	private int mapRingtoneType(int selectedIndex) {
		int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
		switch (selectedIndex) {
			case 1:
				ringtoneType = RingtoneManager.TYPE_ALARM;
				break;
			case 2:
				ringtoneType = RingtoneManager.TYPE_RINGTONE;
				break;
		}
		return ringtoneType;
	}

	private void showTypeChooser() {

		String[] tones = getContext().getResources().getStringArray(R.array.alert_sound_type_list);
		// Starts from the saved index so the dialog preselects the last confirmed choice, and sets
		// the picker type before the user changes anything.
		selectedIndex = Prefs.getInt(StockAppApplication.KEY_SOUND_TYPE, 0);
		ringtoneType = mapRingtoneType(selectedIndex);
		setRingtoneType(ringtoneType);

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
		builder.setCancelable(true);
		builder.setTitle(R.string.ringtone_type_chooser_dialog_title);
		builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int __) {
				try {
					// The parent's onClick launches the system ringtone picker with the type set
					// so far.
					CustomRingTonePreference.super.onClick();
				} catch (SecurityException se) {
					// Asks for storage access only when a listener exists and the flag is absent
					// or already true; once the flag holds false, the request is not repeated.
					if (storageListener != null &&
							(!Prefs.contains(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS) ||
									Prefs.getBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, false))
					) {
						Prefs.putBoolean(StockAppApplication.KEY_REQUEST_STORAGE_ACCESS, true);
						storageListener.onStorageAccessNeeded();
					}
				}
			}
		});
		builder.setSingleChoiceItems(tones, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomRingTonePreference.this.selectedIndex = which;
				CustomRingTonePreference.this.ringtoneType = mapRingtoneType(selectedIndex);
				setRingtoneType(ringtoneType);
			}
		});
		builder.setNegativeButton(getContext().getString(R.string.dismiss), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int __) {
				dialogInterface.dismiss();
			}
		});

		builder.create().show();

	}

	/**
	 * Saves the type only when the user has the purchase and actually picked a URI; a cancelled
	 * picker leaves the saved type unchanged. The parent still handles the result in every case.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && BillingManager.getInstance().hasMonthlyOrRingtone()) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				Prefs.putInt(StockAppApplication.KEY_SOUND_TYPE, selectedIndex);
				Prefs.putInt(StockAppApplication.KEY_SOUND_TYPE_SAVED, ringtoneType);
			}
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onClick() {
		showTypeChooser();
	}

	@Override
	protected void onPrepareRingtonePickerIntent(Intent ringtonePickerIntent) {
		// Pins the picker to the Settings app's activity if one matches, else to the media
		// provider's; with neither, the system chooses.
		final List<ResolveInfo> resolveList = getContext().getPackageManager().queryIntentActivities(ringtonePickerIntent, PackageManager.MATCH_DEFAULT_ONLY);
		ResolveInfo defaultResolveInfo = findResolveInfoByPackage(resolveList, "com.android.settings");
		if (defaultResolveInfo == null) {
			defaultResolveInfo = findResolveInfoByPackage(resolveList, "com.android.providers.media");
		}
		if (defaultResolveInfo != null) {
			ActivityInfo activityInfo = defaultResolveInfo.activityInfo;
			ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
			ringtonePickerIntent.setComponent(componentName);
		}
		super.onPrepareRingtonePickerIntent(ringtonePickerIntent);
	}

	public void setStorageListener(@NonNull StorageAccessListener listener) {
		this.storageListener = listener;
	}

	public interface StorageAccessListener {

		void onStorageAccessNeeded();
	}
}
