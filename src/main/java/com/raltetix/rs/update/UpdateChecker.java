package com.raltetix.rs.update;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.dialog.MessageDialog;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.ftp.FileOpener;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import org.json.JSONObject;

import java.io.File;

import resources.R;

/**
 * The app's update check at its start. The update server (host:port in the "update" key of the
 * "setting" preferences, reached like the gate with its "ssl" key) names the newest version for
 * this model and system and where its package is. When that version is newer than the installed
 * one the user is asked; on yes the package is downloaded and handed to the installer.
 */
public class UpdateChecker {
	private static final String TAG = "UpdateChecker";

	public static void check(final Activity activity) {
		if (!AppConfig.allowUpdateCheck) {
			return;
		}
		final String url = AppUtil.getScheme()
				+ activity.getSharedPreferences("setting", 0).getString("update", AppConfig.host) + "/update";
		new Thread(() -> {
			try {
				JSONObject reply = new JSONObject(new UpdateRequestSender().requestSecure(url, Build.MODEL, Build.VERSION.RELEASE));
				if (reply.getLong("versionCode") <= AppUtil.getBuildNumber(activity)) {
					return;
				}
				UpdateInfo info = new UpdateInfo();
				info.label = reply.getString("versionName");
				info.title = activity.getString(R.string.update_title);
				info.message = activity.getString(R.string.update_message, info.label);
				String fileUrl = reply.getString("url");
				activity.runOnUiThread(() -> ask(activity, info, fileUrl));
			} catch (Exception e) {
				RemoteCallLogger.error(TAG, String.valueOf(e.getMessage()));
			}
		}).start();
	}

	private static void ask(final Activity activity, UpdateInfo info, final String fileUrl) {
		new MessageDialog.Builder(activity, info.message)
				.setNegativeButton(R.string.update_no, (dialog, which) -> {
					dialog.dismiss();
					AnalyticsLogger.getInstance().logUpdateUse(false);
				})
				.setPositiveButton(R.string.update_yes, (dialog, which) -> {
					dialog.dismiss();
					AnalyticsLogger.getInstance().logUpdateUse(true);
					download(activity, fileUrl);
				})
				.setTheme(R.style.DialogTheme)
				.setMessage(info.message)
				.setTitle(info.title)
				.create(info.cancelable, R.layout.message_dialog)
				.show();
	}

	private static void download(final Activity activity, final String fileUrl) {
		final File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "RSstart.apk");
		new Thread(() -> {
			if (new FileDownloader(activity).download(fileUrl, file.getPath(), 0)) {
				activity.runOnUiThread(() -> FileOpener.openApkActivity(file, activity));
			}
		}).start();
	}
}
