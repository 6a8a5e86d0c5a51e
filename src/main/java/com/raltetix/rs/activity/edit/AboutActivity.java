/*
 * Runs the about screen: it shows the toolbar title and a version label, and links to the
 * open-source license screen. While the screen is created, `AppState.currentScreen` is set to
 * "about". It is reset to the default on back or on pause, so leaving for the license screen also
 * resets it. Screen readers get one fixed description.
 */
package com.raltetix.rs.activity.edit;

import state.AppState;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.util.AppUtil;

import java.util.List;

import resources.R;

/*
 * About screen
 */
public class AboutActivity extends RCAbstractActivity implements View.OnClickListener {

	public static final String VERSION_PREFIX = "ver. ";

	/*
	 * Handle back button
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The base back handling runs before the screen marker is reset; passing 0, 0 to
		// `overridePendingTransition` turns off the exit animation.
		super.onBackPressed();
		AppState.currentScreen = AppState.DEFAULT_SCREEN;
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag("AboutActivity");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_about);

		setToolbarTitleRes(R.string.about_title);		
		AppState.currentScreen = "about";
		
		String versionName = AppUtil.getVersionName(this);
		// With the debug menu off and a version name of "2.1.0", the label reads "ver. 2.1.0". A
		// name containing ".test", or an enabled debug menu, gives "TEST VERSION (Build n)"
		// instead.
		String versionTitle;
		
		// Show build version for debugging
		if (!AppConfig.allowDebugMenu && !versionName.contains(".test")) {
			versionTitle = VERSION_PREFIX + versionName;
		
		} else {
			versionTitle = "TEST VERSION (Build " + AppUtil.getBuildNumber(this)
					+ ")";
		}
		
		((TextView)findViewById(R.id.version_text)).setText(versionTitle);

		findViewById(R.id.open_source_license).setOnClickListener(view -> openOpenSourceLicense(view));
	}

	@Override
	public void onClick(View v) {

	}

	// Show OpenSource license view
	private void openOpenSourceLicense(View view) {
		FirebaseCrashlytics.getInstance().log("AboutActivity / onCreate / #01");
		startActivity(new Intent(getApplicationContext(),
				OpenSourceLicenseActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This resets the marker whenever the screen loses the foreground, including when the
		// license screen opens on top.
		AppState.currentScreen = AppState.DEFAULT_SCREEN;
	}

	/*
	 * Return text describing this screen for screen readers
	 */

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

		// Returns true without calling super, so this string is the only text added to the event.
		final String description = getString(R.string.about_accessibility_description);

		List<CharSequence> texts = event.getText();
		texts.add(description);
		return true;

	}

}
