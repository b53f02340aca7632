/*
 * Wraps runtime permission handling. requestPermission asks the system only when the permission is
 * missing. showPermissionRationale shows a dialog whose positive button either asks again or opens
 * this app's system settings page. The rationale check runs twice: once to pick the button text
 * and again at click time to pick the action.
 */
package com.dorrito.stockapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrito.stockapp.alertpopup.InputDialog;

public class PermissionHelper {

    // Returns true when the permission is not granted yet.
    private boolean lacksPermission(Context activity, String permission) {
        int permissionStatus = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public void openAppSettings(Activity context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's package name selects its details page in Settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Returns true when a request was sent, so the answer arrives later in the activity's
     * onRequestPermissionsResult with requestCode. False means the permission is already granted.
     */
    public boolean requestPermission(Activity context, String permission, int requestCode) {
        if (lacksPermission(context, permission)) {
            ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            return true;
        }

        return false;
    }

    public void showPermissionRationale(final Activity activity, final String permission,
                                        @StringRes int alertTitleRes, @StringRes int alertDescriptionRes,
                                        final int requestCode) {
        @StringRes int btnTextRes = R.string.allow;
        // When the platform says no rationale is due, as after the user chose not to be asked
        // again, the button opens settings instead of asking again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            btnTextRes = R.string.action_settings;
        }
        final InputDialog.Builder builder = new InputDialog.Builder(activity);
        builder.setTitleRes(alertTitleRes);
        builder.setUseDescription(true);
        builder.setDescriptionRes(alertDescriptionRes);
        builder.setPositiveRes(btnTextRes);
        builder.setNegativeRes(R.string.dismiss);

        final InputDialog dialog = builder.build();
        dialog.setListener(new InputDialog.Listener() {
            @Override
            public void onPositive(String text) {
                // positive button clicked
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    requestPermission(activity, permission, requestCode);
                } else {
                    openAppSettings(activity);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                // dismiss alert
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
