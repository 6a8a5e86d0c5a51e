package com.raltetix.rs.activity.edit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.application.RCApplication;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.update.UpdateChecker;
import com.raltetix.rs.util.RemoteCallLogger;

import resources.R;

/**
 * First screen of the app. It binds the engine and, once the engine is bound, lets the user start:
 * to the terms (AgreeActivity), or straight to AutoConnActivity when the terms were agreed before.
 * It also starts the app's update check.
 */
public class IntroActivity extends RCAbstractActivity {

	private TextView statusText;
	private Button startButton;

	/** The engine reports from the application's thread pool; the screen changes on the main thread. */
	private final RCApplication.EngineCallback engineCallback = new RCApplication.EngineCallback() {
		@Override
		public void onServiceRunning() {
			RemoteCallLogger.info(logTag, "onServiceRunning");
			runOnUiThread(() -> statusText.setText(R.string.intro_running));
		}

		@Override
		public void onServiceStarted() {
			RemoteCallLogger.info(logTag, "onServiceStarted");
			runOnUiThread(() -> {
				statusText.setText(R.string.intro_ready);
				startButton.setEnabled(true);
			});
		}
	};

	/** AgreeActivity stores "usedapplication" once the terms are agreed and the app moves on. */
	private boolean isAgreed() {
		SharedPreferences prefs = getSharedPreferences("raltetix.remotecall.ntt", MODE_PRIVATE);
		return prefs.getBoolean("usedapplication", false);
	}

	private void onStartClicked(View view) {
		if (isAgreed()) {
			FirebaseCrashlytics.getInstance().log("IntroActivity / start / #01");
			startActivity(new Intent(this, AutoConnActivity.class));
		} else {
			FirebaseCrashlytics.getInstance().log("IntroActivity / start / #02");
			startActivity(new Intent(this, AgreeActivity.class));
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag("IntroActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		statusText = (TextView) findViewById(R.id.intro_status);
		startButton = (Button) findViewById(R.id.intro_start_button);
		startButton.setOnClickListener(this::onStartClicked);

		// bindEngine does nothing while the engine is connected, e.g. when CloseActivity comes back
		// here during a session.
		if (EngineConnectionManager.isConnected) {
			engineCallback.onServiceStarted();
		} else {
			application.bindEngine(engineCallback);
		}
		UpdateChecker.check(this);
	}
}
