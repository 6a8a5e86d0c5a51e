package com.raltetix.rs.activity.edit;

import android.os.Bundle;
import android.view.View;

import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.RemoteCallLogger;

import app.resources.ResourceIds;

/**
 * Tells the customer that the supporter waits for an action on the phone. Confirming it clears the
 * pending user action and returns to the home screen, where the customer acts.
 */
public class UserActionActivity extends RCAbstractActivity {

	/** Set to keep the chat screen's next new intent from opening this screen again. */
	public static boolean skipUserAction = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLogTag("UserActionActivity");
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_user_action);
		findViewById(ResourceIds.DrawableIds.user_action_button).setOnClickListener(this::onConfirmClicked);
	}

	private void onConfirmClicked(View view) {
		RemoteCallLogger.info(logTag, "onConfirmClicked");
		EngineConnectionManager.userActionPending = false;
		goHome();
		finish();
	}
}
