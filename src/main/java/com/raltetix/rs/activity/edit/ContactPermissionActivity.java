/*
 * Asks for READ_CONTACTS and reports the result to the engine connection with sendEvent(0xF7, …),
 * 30 for granted and 31 when the user cancels. If the permission is already granted the screen
 * closes at once. Otherwise it shows the system prompt or a dialog that leads to the app's
 * settings. A SharedPreferences flag, true until the first check, makes the first check show the
 * system prompt even when Android offers no rationale.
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

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import resources.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.dialog.MessageDialog;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.RemoteCallLogger;

public class ContactPermissionActivity extends Activity {
	private static final String TAG = "ContactPermissionActivity";
	private static final int REQUEST_CODE = 0;
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RemoteCallLogger.info("DataChannel", "onCreate");
		setContentView(R.layout.activity_contact_permission);
		boolean isContactPermissionGranted = checkContactPermission();
		// When the permission is missing the screen stays open until the prompt result or a dialog
		// choice finishes it.
		if (isContactPermissionGranted) {
			finish();
			return;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean checkContactPermission() {
		RemoteCallLogger.info("DataChannel", "checkPermissions");
		RemoteCallLogger.info(TAG, "checkPermission");
		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			RemoteCallLogger.info(TAG, "READ_PHONE_STATE_PERMISSION_DENIED");
			boolean isPermissionRationaleEnabled = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
			// shouldShowRequestPermissionRationale is false both before the first request and
			// after a permanent denial. The stored flag covers the first case, so only later
			// checks without a rationale fall back to the settings dialog.
			if (isPermissionRationaleEnabled || isPermissionPopupShown()) {
				RemoteCallLogger.info(TAG, "shouldShowRequestPermissionRationale");
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE);
			} else {
				showPermissionDialog();
			}
			// Cleared after every check that lacks the permission, so only the first one relies on
			// the default.
			setPermissionPopupShown(false);
			return false;
		}
		return true;
	}

	private boolean isPermissionPopupShown() {
		SharedPreferences sp = getSharedPreferences("ContactPermissionActivity", MODE_PRIVATE);
		// Defaults to true when nothing has been stored.
		return sp.getBoolean("IS_CONTACT_PERMISSION_POPUP", true);
	}

	private void onCancelClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		final int RC_CONTACT_PERMISSION_DENIED = 31;
		EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(0xF7, RC_CONTACT_PERMISSION_DENIED);
		finish();
	}

	/**
	 * Opens this app's details page in system settings and finishes without sending any event.
	 */
	private void onSettingsClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName()));
		FirebaseCrashlytics.getInstance().log("ContactPermissionActivity / showContactPermissionDialog / #01");
		startActivity(intent);
		finish();
	}
	
	private void setPermissionPopupShown(boolean shown) {
		SharedPreferences.Editor editor = getSharedPreferences("ContactPermissionActivity", MODE_PRIVATE).edit();
		editor.putBoolean("IS_CONTACT_PERMISSION_POPUP", shown);
		editor.apply();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {

			if (requestCode == REQUEST_CODE) {
				// An empty result, as from an interrupted request, counts as a denial.
				boolean accepted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

				if (accepted) {
					final int RC_CONTACT_PERMISSION_GRANTED = 30;
					EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendEvent(0xF7, RC_CONTACT_PERMISSION_GRANTED);
					finish();
				} else {
					// A denial leads to the settings dialog instead of asking again.
					showPermissionDialog();
				}
				setPermissionPopupShown(false);
		}
	}


	protected void showPermissionDialog() {
		RemoteCallLogger.info(TAG, "showPhonePermissionDialog");
		MessageDialog.Builder builder = new MessageDialog.Builder(this, this.getString(R.string.contact_permission_message));
		builder.setNegativeButton(R.string.cancel_text, (dialog, which) -> onCancelClicked(dialog, which));
		builder.setPositiveButton(R.string.settings_text, (dialog, which) -> onSettingsClicked(dialog, which));
		builder.setTheme(R.style.dialog_theme);
		builder.setTitle(R.string.contact_permission_message);
		builder.create(false, R.layout.dialog_permission).show();
	}

}
