/*
 * Gates entry to `AutoConnActivity` behind an agreement screen. Scrolling the text enables the
 * agree button, and pressing it runs a chain of checks: the overlay permission, each runtime
 * permission in turn, then the assistant agreement. A failing step opens a dialog, the system
 * prompt, a settings page or another activity, and stops the chain. The `runtimeConfigCheckStep`
 * flag makes `onResume` run the chain again when the user comes back. Dialogs clear the flag, and
 * only their "open settings" buttons set it again. Once every step passes, the app is marked as
 * used in shared preferences, `AutoConnActivity` starts and this screen finishes.
 */
package com.raltetix.rs.activity.edit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.edit.view.RSScrollView;
import com.raltetix.rs.dialog.MessageDialog;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.MainThreadPoster;
import com.raltetix.rs.util.RemoteCallLogger;

import resources.R;

import state.AppState;
import session.AppStateHelper;
import logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgreeActivity extends RCAbstractActivity {

	private static final String TAG = "AgreeActivity";

	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;

	/**
	 * The only request code `onActivityResult` reacts to.
	 */
	private static final int REQUEST_OVERLAY_PERMISSION = 201;

	private TextView statusText;

	private RSScrollView scrollView;

	/**
	 * Maps each required permission to whether it has already been asked for through the system
	 * prompt. Once a permission is true, a later denial opens a settings dialog instead of a new
	 * prompt.
	 */
	private Map<String, Boolean> permissionStates;

	/**
	 * While true, each `onResume` reruns `checkAndProceed`.
	 */
	private boolean runtimeConfigCheckStep = false;
	private boolean waitingForResult = false;
	private Button agreeButton;
	private Button disagreeButton;
	/**
	 * Static, so it outlives any single instance; `resetState` clears it on every `onCreate`.
	 */
	private static boolean scrolledToEnd;

	/**
	 * Called on every resume, so the registration follows the activity currently in front.
	 */
	private void applyRuntimeConfig() {
		AppStateHelper.register(this);
	}

	/**
	 * Passes when no assistant is required or the stored "assistant_agree" flag is true (false
	 * when absent). Otherwise it starts `AssistantAgreeActivity` and returns false, so
	 * `openAutoConnect` is not reached this round.
	 */
	private boolean checkAssistantAgreement() {

		if (!AppUtil.isAssistantRequired()) {
			return true;
		}

		if (isAssistantAgreed()) {
			return true;
		}

		FirebaseCrashlytics.getInstance().log("AgreeActivity / checkAssistant / #06");
		startActivity(new Intent(this, AssistantAgreeActivity.class));

		return false;
	}

	@TargetApi(23)
	private boolean checkOverlayPermissionStep() {
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermissions() {
		RemoteCallLogger.info(TAG, "checkPermissions");

		if (!Settings.canDrawOverlays(this)) {
			showDrawPermissionDialog();
			return false;
		}

		String[] keySet = permissionStates.keySet().toArray(new String[0]);
		return requestMissingPermissions(keySet, 0);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkAllSteps() {
		// `&&` short-circuits, so each step runs only after all earlier ones pass, and only the
		// first failing step shows its UI.
		return checkPermissions()
				&& checkOverlayPermissionStep()
				&& checkAssistantAgreement();
	}

	/**
	 * Which keys exist depends on the device. `READ_PHONE_STATE` is always present,
	 * `READ_PHONE_NUMBERS` is added from API 30 (R) and `POST_NOTIFICATIONS` from API 33. Each
	 * starts false, meaning not yet asked.
	 */
	private Map<String, Boolean> buildPermissionMap() {
		Map<String, Boolean> permissions = new HashMap<>();

		permissions.put(Manifest.permission.READ_PHONE_STATE, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			permissions.put(Manifest.permission.READ_PHONE_NUMBERS, false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.put(Manifest.permission.POST_NOTIFICATIONS, false);
		}

		return permissions;
	}

	/**
	 * Clearing `runtimeConfigCheckStep` stops `onResume` from rerunning the chain. Each dialog
	 * calls this first, so cancelling a dialog leaves the flow idle until agree is pressed again.
	 */
	private void resetFlags() {
		runtimeConfigCheckStep = false;
		waitingForResult = false;
	}

	private void setConfigCheckStepEnabled() {
		runtimeConfigCheckStep = true;
	}

	private boolean isAssistantAgreed() {
		SharedPreferences prefs = getSharedPreferences("raltetix.remotecall.ntt", MODE_PRIVATE);
		return prefs.getBoolean("assistant_agree", false);
	}

	/**
	 * Clears the static scroll flag, since a previous instance may have left it true.
	 */
	private void resetState() {
		scrolledToEnd = false;
		resetFlags();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private boolean requestMissingPermissions(String[] requiredPermissions, int requestCode) {
		for (String permission : requiredPermissions) {
			if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				continue;
			}

			if (Boolean.TRUE.equals(permissionStates.get(permission))) {
				if (permission.equals(Manifest.permission.READ_PHONE_STATE)
						|| permission.equals(Manifest.permission.READ_PHONE_NUMBERS)) {
					showPhonePermissionDialog();
				} else {
					showNotificationPermissionDialog();
				}
				return false;
			}

			permissionStates.put(permission, true);
			requestPermissions(new String[]{permission}, requestCode);
			return false;
		}

		return true;
	}

	private boolean isRuntimeConfigCheckStepEnabled() {
		return runtimeConfigCheckStep;
	}

	/**
	 * Records the choice in analytics before starting the check chain.
	 */
	private void onAgreeClicked(View view) {
	    AnalyticsLogger.getInstance().logAgreeUse(true);
	    checkAndProceed();
	}

	private void onDisagreeClicked(View view) {
		AnalyticsLogger.getInstance().logAgreeUse(false);
		showExitDialog(getString(R.string.exit_confirm_message));
	}

	/**
	 * Clears the stored session and finishes; the screen marker becomes null rather than the
	 * default.
	 */
	private void onExitConfirmed(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppStateHelper.clearSession(getApplicationContext());
		finish();
		AppState.currentScreen = null;
	}

	private static void dismissErrorDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private static void dismissInfoDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Sets the flag before leaving, so returning from the overlay settings page reruns the chain
	 * in `onResume`. If the permission was granted in the meantime, the chain continues at once.
	 */
	private void onOverlayDialogAgreed(DialogInterface dialog, int which) {
		setConfigCheckStepEnabled();
		dialog.dismiss();
		if (!Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			FirebaseCrashlytics.getInstance().log("AgreeActivity / showDrawPermissionDialog / #04");
			startActivity(intent);
        }
        else {
        	Logger.debug("Draw Overlay Permission is already allowed");
        	checkAndProceed();
        }
	}

	private static void dismissOverlayDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Sets the flag so the chain reruns on return from the system battery-optimization list.
	 */
	private void onBatteryDialogAgreed(DialogInterface dialog, int which) {
		setConfigCheckStepEnabled();
		dialog.dismiss();
		FirebaseCrashlytics.getInstance().log("AgreeActivity / showIgnoringBatteryOptimizationErrorDialog / #05");
		startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
	}

	private static void dismissBatteryDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Opens this app's details page in system settings. The flag set first makes the chain rerun
	 * when the user returns.
	 */
	private void onNotificationDialogAgreed(DialogInterface dialog, int which) {
		setConfigCheckStepEnabled();
		dialog.dismiss();

		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName())
		);
		FirebaseCrashlytics.getInstance().log("AgreeActivity / showNotificationPermissionDialog / #02");
		startActivity(intent);
	}

	private static void dismissNotificationDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Same settings route as the notification case, used for the phone-state and phone-number
	 * permissions.
	 */
	private void onPhoneDialogAgreed(DialogInterface dialog, int which) {
		setConfigCheckStepEnabled();
		dialog.dismiss();

		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + getPackageName())
		);
		FirebaseCrashlytics.getInstance().log("AgreeActivity / showPhonePermissionDialog / #03");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		RemoteCallLogger.verbose("Test", "onActivityResult = " + resultCode + ", resultCode = " + requestCode + ", Data = " + data);
		super.onActivityResult(requestCode, resultCode, data);

		// `waitingForResult` is cleared only when this request code comes back with `RESULT_OK`.
		if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			if (resultCode == Activity.RESULT_OK) {
				waitingForResult = false;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkAndProceed() {
		setConfigCheckStepEnabled();
		if (checkAllSteps()) {
			openAutoConnect();
		}
	}

	/**
	 * A returning user, recorded by `markAppUsed`, sees different agreement text. First-time users
	 * keep the layout's text.
	 */
	private void showUsageStatus() {
		SharedPreferences prefs = getSharedPreferences("raltetix.remotecall.ntt", MODE_PRIVATE);
		boolean used = prefs.getBoolean("usedapplication", false);
		if (used) {
			statusText.setText(getString(R.string.agree_text_returning_user));
		}
	}

	private void markAppUsed() {
		SharedPreferences prefs = getSharedPreferences("raltetix.remotecall.ntt", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("usedapplication", true);
		// `commit` writes synchronously, so the flag is stored before this activity finishes.
		editor.commit();
	}

	private void showNotificationPermissionDialog() {
		resetFlags();

		MessageDialog dialog = new MessageDialog.Builder(this, getString(R.string.notification_permission_title))
				.setNegativeButton(R.string.permission_dialog_cancel, (dialogInterface, whichButton) -> dialogInterface.dismiss())
				.setPositiveButton(R.string.open_settings, (dialogInterface, whichButton) -> onNotificationDialogAgreed(dialogInterface, whichButton))
				.setTheme(R.style.DialogTheme)
				.setMessage(R.string.notification_permission_message)
				.setTitle(R.string.notification_permission_title)
				.create(false, R.layout.message_dialog);
		dialog.show();
	}

	/**
	 * Finishing here keeps back navigation from returning to the agreement screen.
	 */
	private void openAutoConnect() {
		markAppUsed();
		
		FirebaseCrashlytics.getInstance().log("AgreeActivity / startAccessPage / #01");
		startActivity(new Intent(this, AutoConnActivity.class));
		finish();
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		final String TEXT = getString(R.string.agree_accessibility_description);
		final String SCROLL_TEXT = getString(R.string.agree_accessibility_scroll_description);
		String description = TEXT;
		// On API 14 and up, the scroll hint is used only when the content can scroll down (1) or
		// up (-1). Older versions always get the scroll hint. Returning true without calling super
		// makes this the only text in the event.
		if (getSdkVersion() >= 14){
			boolean canScrollDown = scrollView.canScrollVertically( 1 );
			boolean canScrollUP = scrollView.canScrollVertically( -1 );
			if(canScrollDown || canScrollUP){
				description = SCROLL_TEXT;
			}
		}else{
			description = SCROLL_TEXT;
		}

		List<CharSequence> texts = event.getText();
		texts.add(description);
		return true;
	}

	/**
	 * The "OK" button sits in the negative slot and confirms the exit, while the positive button
	 * only dismisses. The body string is shown as the title.
	 */
	public void showExitDialog(String body) {
		MessageDialog dialog = new MessageDialog.Builder(this, getString(R.string.exit_dialog_title))
				.setNegativeButton("OK", (dialogInterface, whichButton) -> onExitConfirmed(dialogInterface, whichButton))
				.setPositiveButton(R.string.exit_dialog_cancel, (dialogInterface, whichButton) -> dialogInterface.dismiss())
				.setTitle(body)
				.create(true);
		dialog.show();
	}

	/**
	 * Back never closes the screen directly; it always asks through the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog(getString(R.string.exit_confirm_message));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the scroll flag is cleared before the listener can fire, and the
		// permission map and views must exist before `showUsageStatus` or any check uses them.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		resetState();

		setContentView(R.layout.activity_agree);

		permissionStates = buildPermissionMap();

		statusText = (TextView)findViewById(R.id.agree_text);
		scrollView = (RSScrollView)findViewById(R.id.agree_scroll_view);
		agreeButton = (Button)findViewById(R.id.agree_button);
		disagreeButton = (Button)findViewById(R.id.disagree_button);

		showUsageStatus();

		agreeButton.setOnClickListener(this::onAgreeClicked);
		disagreeButton.setOnClickListener(this::onDisagreeClicked);

		scrollView.setScrollListener(new RSScrollView.ScrollListener() {

			@Override
			public void onScrollEnd(boolean changed, int l, int t, int r, int b) {
				if (scrolledToEnd) {
					return;
				}

				scrolledToEnd = true;
				agreeButton.setEnabled(true);
			}

			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The offset is the text height minus the viewport height. With text 2000 px tall
				// in an 800 px view, the offset is 1200, so scrolling to y ≥ 1200 enables the
				// button. When the text fits (offset ≤ 0), this path never enables it.
				final int SCROLL_CHECK_OFFSET = statusText.getHeight() - scrollView.getHeight();
				if (SCROLL_CHECK_OFFSET > 0 && scrollY >= SCROLL_CHECK_OFFSET) {
					agreeButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		RemoteCallLogger.info(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		RemoteCallLogger.error(TAG, "onResume");

		AppState.currentScreen = "agree";

		applyRuntimeConfig();

		RemoteCallLogger.debug(TAG, "isRuntimeConfigCheckStepEnabled : "+isRuntimeConfigCheckStepEnabled());

		if (isRuntimeConfigCheckStepEnabled()) {
			checkAndProceed();
		}
	}

	@TargetApi( Build.VERSION_CODES.M )
	protected void showDrawPermissionDialog() {
		RemoteCallLogger.info(TAG, "showDrawPermissionDialog");

		resetFlags();

		MessageDialog dialog = new MessageDialog.Builder(this, getString(R.string.overlay_permission_title))
				.setNegativeButton(R.string.settings_dialog_cancel, (dialogInterface, whichButton) -> dialogInterface.dismiss())
				.setPositiveButton(R.string.open_settings, (dialogInterface, whichButton) -> onOverlayDialogAgreed(dialogInterface, whichButton))
				.setTheme(R.style.DialogTheme)
				.setMessage(R.string.overlay_permission_message)
				.setTitle(R.string.overlay_permission_title)
				.create(false, R.layout.message_dialog);
		// Poll while the dialog is shown so it closes once the permission is granted
		dialog.setOnShowListener( shownDialog -> {
			// Polls every 100 ms while the dialog is showing. When the permission turns up, the
			// dialog closes and the chain continues. Polling stops once the dialog is no longer
			// showing.
			MainThreadPoster.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( !dialog.isShowing() ) {
						return;
					}
					
					if( Settings.canDrawOverlays( AgreeActivity.this ) ) {
						Logger.debug( "Draw Overlay Permission is already allowed" );
						dialog.dismiss();
						checkAndProceed();
					}
					else {
						MainThreadPoster.postDelayed(this, 100);
					}
				}
			} , 100);
		} );
		dialog.show();
	}

	@TargetApi(23)
	protected void showIgnoringBatteryDialog() {
		RemoteCallLogger.info(TAG, "showIgnoringBatteryOptimizationErrorDialog");

		resetFlags();

	MessageDialog dialog =
		new MessageDialog.Builder(this, getString(R.string.battery_optimization_title))
				.setNegativeButton(R.string.settings_dialog_cancel, (dialogInterface, whichButton) -> dialogInterface.dismiss())
				.setPositiveButton(R.string.open_settings, (dialogInterface, whichButton) -> onBatteryDialogAgreed(dialogInterface, whichButton))
				.setTheme(R.style.DialogTheme)
				.setMessage(R.string.battery_optimization_message)
				.setTitle(R.string.battery_optimization_title)
				.create(false, R.layout.message_dialog);
		dialog.show();
	}

	protected void showPhonePermissionDialog() {
		// Shown only after the phone permission was already asked for once and is still not
		// granted.
		RemoteCallLogger.info(TAG, "showPhonePermissionDialog");

		resetFlags();

		MessageDialog dialog = new MessageDialog.Builder(this, getString(R.string.phone_permission_title))
				.setNegativeButton(R.string.permission_dialog_cancel, (dialogInterface, whichButton) ->  dialogInterface.dismiss() )
				.setPositiveButton(R.string.open_settings, (dialogInterface, whichButton) -> onPhoneDialogAgreed(dialogInterface, whichButton))
				.setTheme(R.style.DialogTheme)
				.setMessage(R.string.phone_permission_message)
				.setTitle(R.string.phone_permission_title)
				.create(false, R.layout.message_dialog);
		dialog.show();
	}
}
