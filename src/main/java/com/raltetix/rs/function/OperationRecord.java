package com.raltetix.rs.function;

import android.app.Activity;
import android.os.Message;

import com.raltetix.rs.activity.edit.ChattingActivity;
import com.raltetix.rs.chat.ChatState;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import java.io.UnsupportedEncodingException;

import app.resources.ResourceIds;

/**
 * Turns numbered operation codes into localized log lines, then shows each on the chat screen and
 * sends it to the connected engine.
 */
public class OperationRecord {
	
	private final String TAG = "OperationRecord";

	private static OperationRecord instance;

	public static OperationRecord getInstance() {
		if (instance == null) {
			instance = new OperationRecord();
		}

		return instance;
	}

	private OperationRecord() {

	}

	public static final int OP_CODE_0 = 0;
	public static final int OP_CODE_1 = 1;
	public static final int OP_CODE_2 = 2;
	public static final int OP_CODE_3 = 3;
	public static final int OP_CODE_4 = 4;
	public static final int OP_CODE_5 = 5;
	public static final int OP_CODE_6 = 6;
	public static final int OP_CODE_7 = 7;
	public static final int OP_CODE_8 = 8;
	public static final int OP_CODE_9 = 9;
	public static final int OP_CODE_10 = 10;
	public static final int OP_CODE_11 = 11;
	public static final int OP_CODE_12 = 12;
	public static final int OP_CODE_13 = 13;
	public static final int OP_CODE_14 = 14;
	public static final int OP_CODE_15 = 15;
	public static final int OP_CODE_16 = 16;
	public static final int OP_CODE_17 = 17;
	public static final int OP_CODE_18 = 18;

	/**
	 * Codes 2–7 and 14–16 put the file path in place of every "%s" and return an empty string when
	 * no path is given. Unknown codes also yield an empty string.
	 */
	private String buildMessage(int logCode, String filePath) {
		switch (logCode) {
			case OP_CODE_0:
				return AppUtil.getString(ResourceIds.Strings.op_record_0);

			case OP_CODE_1:
				return AppUtil.getString(ResourceIds.Strings.op_record_1);

			case OP_CODE_2:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_2).replace("%s", filePath);
				}

			case OP_CODE_3:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_3).replace("%s", filePath);
				}

			case OP_CODE_4:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_4).replace("%s", filePath);
				}

			case OP_CODE_5:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_5).replace("%s", filePath);
				}

			case OP_CODE_6:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_6).replace("%s", filePath);
				}

			case OP_CODE_7:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_7).replace("%s", filePath);
				}

			case OP_CODE_8:
				return AppUtil.getString(ResourceIds.Strings.op_record_8);

			case OP_CODE_9:
				return AppUtil.getString(ResourceIds.Strings.op_record_9);

			case OP_CODE_10:
				return AppUtil.getString(ResourceIds.Strings.op_record_10);

			case OP_CODE_11:
				return AppUtil.getString(ResourceIds.Strings.op_record_11);

			case OP_CODE_12:
				return AppUtil.getString(ResourceIds.Strings.op_record_12);

			case OP_CODE_13:
				return AppUtil.getString(ResourceIds.Strings.op_record_13);

			case OP_CODE_14:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_14).replace("%s", filePath);
				}

			case OP_CODE_15:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_15).replace("%s", filePath);
				}

			case OP_CODE_16:
				if (filePath == null) {
					return "";
				} else {
					return AppUtil.getString(ResourceIds.Strings.op_record_16).replace("%s", filePath);
				}

			case OP_CODE_17:
				return AppUtil.getString(ResourceIds.Strings.op_record_17);

			case OP_CODE_18 :
				return AppUtil.getString(ResourceIds.Strings.op_record_18);

			default:
				break;
		}

		return "";
	}

	/**
	 * Encodes as UTF-16LE and sends the length of the whole array, terminator included. For
	 * example, "ab" is 4 bytes plus 2 zero bytes, so 6 is sent. Nothing is sent for a null message,
	 * nor unless the engine connection and its channel both exist.
	 */
	private void sendToDevice(String msg) {
		byte[] utf16LEData = null;
		if (msg != null) {
			try {
				utf16LEData = msg.getBytes("UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// two extra zero bytes terminate the UTF-16 string
			byte[] newUTF16FData = new byte[utf16LEData.length + 2];
			System.arraycopy(utf16LEData, 0, newUTF16FData, 0, utf16LEData.length);
			utf16LEData = newUTF16FData;
		}

		if (utf16LEData != null && EngineConnectionManager.getOrCreateInstance(null) != null && EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null) {
			RemoteCallLogger.info(TAG, msg);
			EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendLog(231, 42, utf16LEData, utf16LEData.length);
		}
	}

	private void showOnChatScreen(String msg) {
		final Message chatMessage = Message.obtain();
		// The tag 4 and the text travel together in the message payload that the chat screen
		// reads.
		chatMessage.obj = new Object[] { 4, msg };

		((Activity) AppUtil.context).runOnUiThread(new Runnable() { 
			@Override
			public void run() { 
				// The chat screen object is created on first use, so logging works before the chat
				// has been opened.
				if (ChatState.activity == null) {
					ChatState.activity = new ChattingActivity(AppUtil.context);
				}
				
				RemoteCallLogger.info(TAG, "supportingLogHandler : " + ChatState.activity);
				ChatState.activity.handleMessageUpdate(chatMessage);
			} 
		});
	}

	/**
	 * Does nothing unless recording is enabled. No path is passed, so a code that needs a path
	 * produces an empty line.
	 */
	public void logCode(int type) {
		if (!EngineConnectionManager.isRecordingEnabled)
			return;

		String msg = buildMessage(type, null);
		showOnChatScreen(msg);
		sendToDevice(msg);
	}

	public void logCodeWithArg(int type, String arg) {
		if (!EngineConnectionManager.isRecordingEnabled)
			return;

		// Arguments containing "raltetix" in any letter case are never recorded.
		if (arg.toLowerCase().contains("raltetix"))
			return;

		String msg = buildMessage(type, arg);
		showOnChatScreen(msg);
		sendToDevice(msg);
	}

	/**
	 * Unlike the code-based methods, this ignores the recording flag.
	 */
	public void logText(String msg) {
		showOnChatScreen(msg);
		sendToDevice(msg);
	}
}
