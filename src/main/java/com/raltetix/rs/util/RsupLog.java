/*
 * Logs messages under one tag at five Android levels. Each method formats the message with
 * String.format after appending the file and line of the code that called it. All the public
 * methods have the same call depth, so callerSuffix reads the same stack index from each one.
 */
package com.raltetix.rs.util;

import android.util.Log;

public class RsupLog {
	private static final String LOG_TAG = "RsupS";

	public static void error(String formatString, Object... value) {
		// The suffix is added before formatting and so becomes part of the format string, and a
		// missing argument for a specifier makes String.format throw.
		StringBuilder buffer = new StringBuilder().append(formatString);
		buffer.append(callerSuffix());
		formatString = buffer.toString();
		String message = String.format(formatString, value);
		Log.e(LOG_TAG, message);
	}

	public static void debug(String formatString, Object... value) {
		StringBuilder buffer = new StringBuilder().append(formatString);
		buffer.append(callerSuffix());
		formatString = buffer.toString();
		String message = String.format(formatString, value);
		Log.d(LOG_TAG, message);
	}

	public static void warn(String formatString, Object... value) {
		StringBuilder buffer = new StringBuilder().append(formatString);
		buffer.append(callerSuffix());
		formatString = buffer.toString();
		String message = String.format(formatString, value);
		Log.w(LOG_TAG, message);
	}

	public static void info(String formatString, Object... value) {
		StringBuilder buffer = new StringBuilder().append(formatString);
		buffer.append(callerSuffix());
		formatString = buffer.toString();
		String message = String.format(formatString, value);
		Log.i(LOG_TAG, message);
	}

	public static void verbose(String formatString, Object... value) {
		StringBuilder buffer = new StringBuilder().append(formatString);
		buffer.append(callerSuffix());
		formatString = buffer.toString();

		String message = String.format(formatString, value);
		Log.v(LOG_TAG, message);
	}

	private static String callerSuffix() {
		// Index 0 is callerSuffix, 1 is the logging method and 2 is its caller, so an extra layer
		// of calls would report the wrong line.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		// This produces, for example, " at rsperm (Foo.java:42)".
		return String.format(" at rsperm (%s:%d)", new Object[] {
				caller.getFileName(), Integer.valueOf(caller.getLineNumber()) });
	}
}
