/*
 * Sends tagged messages to logging.Logger at a chosen level, turning ints into text and throwables
 * into stack-trace strings. Every public method ends in print, where one switch decides whether
 * anything is logged.
 */
package com.raltetix.rs.util;

import android.util.Log;

import logging.Logger;
import logging.Logger.Level;

/**
 * Tagged static logger; its lines go through logging.Logger's printers. setEnabled(false) silences
 * it as a whole.
 */
public class RemoteCallLogger {
	/**
	 * Volatile, so a change made on one thread is seen by loggers on other threads without
	 * locking.
	 */
	private static volatile boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		RemoteCallLogger.enabled = enabled;
	}

	/**
	 * The only place that checks enabled; while it is false the text is still built by the caller
	 * methods, then dropped here.
	 */
	private static void print(String tag, Level level, String msg) {
		if (enabled)
			Logger.log(tag, level, msg);
	}

	public static void verbose(String tag, String msg) {
		print(tag, Level.VERBOSE, msg);
	}

	public static void debug(String tag, String msg) {
		print(tag, Level.DEBUG, msg);
	}

	public static void debug(String tag, int value) {
		print(tag, Level.DEBUG, String.valueOf(value));
	}

	public static void info(String tag, String msg) {
		print(tag, Level.INFO, msg);
	}

	public static void infoInt(String tag, int value) {
		print(tag, Level.INFO, String.valueOf(value));
	}

	public static void warn(String tag, String msg) {
		print(tag, Level.WARN, msg);
	}

	public static void warnException(String tag, Throwable t) {
		print(tag, Level.WARN, Log.getStackTraceString(t));
	}

	public static void error(String tag, String msg) {
		print(tag, Level.ERROR, msg);
	}

	public static void errorInt(String tag, int value) {
		print(tag, Level.ERROR, String.valueOf(value));
	}

	public static void errorException(String tag, Throwable t) {
		print(tag, Level.ERROR, Log.getStackTraceString(t));
	}

	/**
	 * Same as errorException: logs at ERROR, not WARN.
	 */
	public static void logException(String tag, Throwable t) {
		errorException(tag, t);
	}
}
