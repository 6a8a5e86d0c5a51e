/*
 * Asks for fine location permission and closes as soon as it is granted. When it is missing, the
 * system prompt is shown on the very first request, tracked by a flag in private
 * SharedPreferences, or whenever Android says a rationale is due. Otherwise a custom dialog offers
 * Cancel or a jump to this app's settings page. The outcome is reported to the engine over the
 * process bridge: one command code for a grant, another for cancel. The activity then finishes,
 * except while a prompt or dialog is still open.
 */
package com.raltetix.rs.activity.edit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import app.resources.ResourceIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.dialog.MessageDialog;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.RemoteCallLogger;

public class WifiPermissionActivity extends Activity {

    private static final String TAG = "WifiPermissionActivity";
    private static final String PREFS_NAME = "WifiPermissionActivity";
    private static final String FIRST_TIME_POPUP_KEY = "IS_FIRSTTIME_WIFI_PERMISSION_POPUP";

    private static final int REQUEST_CODE_LOCATION = 0;

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkLocationPermission() {
        // checkSelfPermission exists only from API 23, which is why this method and onCreate carry
        // @RequiresApi(M).
        int locationPermissionResult = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermissionResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            RemoteCallLogger.info(TAG, "READ_PHONE_STATE_PERMISSION_DENIED");

            // Android reports no rationale both before the first request and after "don't ask
            // again", so the stored flag tells the two apart. If both are false, the system prompt
            // would not appear, so the dialog sends the user to settings instead.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || isFirstTimePopup()) {
                RemoteCallLogger.info(TAG, "shouldShowRequestPermissionRationale");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            } else
                showPermissionDialog();

            // The flag is cleared on either branch, so only the first refusal is guaranteed the
            // system prompt.
            setFirstTimePopup(false);
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_wifi_permission);

        // When permission is missing, the activity stays open behind the prompt or dialog, and the
        // callbacks finish it.
        if (checkLocationPermission()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION) {
            // grantResults can be empty when the request is interrupted, which is treated like a
            // denial and leads to the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant and cancel paths send the same first value, 247, and differ only in
                // the second, 11 here and 12 on cancel.
                EngineConnectionManager.getInstance(null).processBridge.sendCommand(247, 11);
                finish();
            } else {
                showPermissionDialog();
            }

            setFirstTimePopup(false);
        }
    }

    private boolean isFirstTimePopup() {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first request.
        return pref.getBoolean(FIRST_TIME_POPUP_KEY, true);
    }

    private void setFirstTimePopup(boolean isFirstTimePopup) {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(FIRST_TIME_POPUP_KEY, isFirstTimePopup);
        // apply() writes in the background; the in-memory value is visible to the next getBoolean
        // at once.
        editor.apply();
    }

    protected void showPermissionDialog() {
        RemoteCallLogger.info(TAG, "showPhonePermissionDialog");

        MessageDialog.Builder builder = new MessageDialog.Builder(this, getString(ResourceIds.StringIds.wifi_permission_notice));
        builder.setNegativeButton(ResourceIds.StringIds.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        builder.setPositiveButton(ResourceIds.StringIds.settings, (dialog, which) -> onSettingsClicked(dialog, which));
        builder.setTheme(ResourceIds.IdIds.permission_dialog_theme);
        builder.setTitle(ResourceIds.StringIds.wifi_permission_notice);
        final MessageDialog permissionDialog = builder.create(false, ResourceIds.LayoutIds.dialog_permission);
        permissionDialog.show();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        EngineConnectionManager.getInstance(null).processBridge.sendCommand(247, 12);

        finish();
    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The "package:" URI opens this app's own details page, where the location permission can
        // be switched on by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        FirebaseCrashlytics.getInstance().log("WifiPermissionActivity / showWifiPermissionDialog / #01");
        startActivity(intent);

        // The activity finishes right after leaving for settings, so a grant made there is not
        // reported by this class.
        finish();
    }
}
