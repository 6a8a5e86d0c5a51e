package com.raltetix.rs.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.activity.view.NumberKeyboard;
import com.raltetix.rs.net.web.GateInfo;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import resources.R;

/**
 * The customer types the connection number the supporter gave on the NumberKeyboard. Its done key
 * has the gate check the number; a number the gate knows goes on to AutoConnActivity, which
 * connects with it, and a refused one shows the gate's error here.
 */
public class ManualConnActivity extends RCAbstractActivity {

	private static final String TAG = "ManualConnActivity";

	private EditText numberEdit;
	private NumberKeyboard keyboard;
	private TextView messageText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_conn);

		numberEdit = (EditText) findViewById(R.id.manual_conn_number);
		keyboard = (NumberKeyboard) findViewById(R.id.manual_conn_keyboard);
		messageText = (TextView) findViewById(R.id.manual_conn_message);
		keyboard.setEditText(numberEdit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The keyboard's done key calls back through AppUtil.activity.
		AppUtil.activity = this;
		AppUtil.mainContext = this;
	}

	public void onKeyboardDone() {
		final String connNo = numberEdit.getText().toString();
		keyboard.setKeysEnabled(false);
		messageText.setText(R.string.conn_checking);

		final GateInfo gateInfo = GateInfo.getInstance();
		gateInfo.loadSettings();
		new Thread(() -> {
			try {
				gateInfo.connectWithConnNo(connNo);
				runOnUiThread(this::openAutoConnect);
			} catch (Exception e) {
				RemoteCallLogger.error(TAG, e.getMessage());
				// a refused number is not kept for the next connect
				gateInfo.setConnNo(null);
				runOnUiThread(() -> {
					messageText.setText(AutoConnActivity.errorText(this, e));
					keyboard.setKeysEnabled(true);
				});
			}
		}).start();
	}

	private void openAutoConnect() {
		startActivity(new Intent(this, AutoConnActivity.class));
		finish();
	}
}
