package com.raltetix.rs.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetix.rs.activity.RCAbstractActivity;
import com.raltetix.rs.net.web.GateInfo;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import errors.ServerException;
import resources.R;

/**
 * Opened once the terms are agreed. Asks the gate for a connection, with the connection number
 * checked on ManualConnActivity when there is one and with this phone's number otherwise, and the
 * gate's answer starts the engine connection. Without either number, or after an error, the
 * customer can type a connection number instead.
 */
public class AutoConnActivity extends RCAbstractActivity {

	private static final String TAG = "AutoConnActivity";

	private TextView statusText;
	private ProgressBar progressBar;
	private Button manualButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_conn);

		statusText = (TextView) findViewById(R.id.auto_conn_status);
		progressBar = (ProgressBar) findViewById(R.id.auto_conn_progress);
		manualButton = (Button) findViewById(R.id.auto_conn_manual_button);
		manualButton.setOnClickListener(v -> openManualConnect());

		AppUtil.mainContext = this;
		GateInfo gateInfo = GateInfo.getInstance();
		gateInfo.loadSettings();

		String connNo = gateInfo.getConnNo();
		String mobileNo = readMobileNo();
		if (TextUtils.isEmpty(connNo) && TextUtils.isEmpty(mobileNo)) {
			openManualConnect();
			return;
		}
		gateInfo.setMobileNo(mobileNo);
		connect(gateInfo, connNo);
	}

	/**
	 * The line number the phone reports; null when it has none or the phone permission was
	 * refused.
	 */
	private String readMobileNo() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			RemoteCallLogger.warn(TAG, e.getMessage());
			return null;
		}
	}

	private void connect(final GateInfo gateInfo, final String connNo) {
		statusText.setText(R.string.conn_connecting);
		progressBar.setVisibility(View.VISIBLE);
		manualButton.setVisibility(View.GONE);

		new Thread(() -> {
			try {
				if (TextUtils.isEmpty(connNo)) {
					gateInfo.requestMobileAndNotify(AutoConnActivity.this);
				} else {
					gateInfo.requestRemoteAndNotify(AutoConnActivity.this, connNo);
				}
				runOnUiThread(this::showConnected);
			} catch (Exception e) {
				RemoteCallLogger.error(TAG, e.getMessage());
				runOnUiThread(() -> showError(e));
			}
		}).start();
	}

	private void showConnected() {
		progressBar.setVisibility(View.GONE);
		statusText.setText(R.string.conn_connected);
	}

	private void showError(Exception e) {
		progressBar.setVisibility(View.GONE);
		statusText.setText(errorText(this, e));
		manualButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The text shown for a failed connect: the server error's code and message.
	 */
	static String errorText(Context context, Exception e) {
		int code = (e instanceof ServerException) ? ((ServerException) e).getErrorCode() : 20014;
		return context.getString(R.string.conn_error_format, code, ServerException.getErrorMessage(code));
	}

	private void openManualConnect() {
		startActivity(new Intent(this, ManualConnActivity.class));
		finish();
	}
}
