/*
 * Sends log calls to Android's Log, choosing the Log method from the level once the threshold
 * check passes.
 */
package com.raltetix.util.log.printer;

import android.util.Log;

import logging.Logger.Level;

public class LogcatPrinter implements LogPrinter {
	public final static String NAME = "LogcatPrinter";
	
	private Level level = Level.VERBOSE;
	
	
	@Override
	public void setLevel(Level level) {
		this.level = level;
	}
	
	@Override
	public void log(String tag, Level level, String msg) {
		if(level.ordinal() < this.level.ordinal())
			return;
		
		switch (level) {
		case VERBOSE:
			Log.v(tag, msg);
			break;
		case DEBUG:
			Log.d(tag, msg);
			break;
		case INFO:
			Log.i(tag, msg);
			break;
		case WARN:
			Log.w(tag, msg);
			break;
		// ERROR, ASSERT, REPORT and WTF all go out at error priority through Log.e. Any level not
		// listed falls to default and is not printed.
		case ERROR:
		case ASSERT:
		case REPORT:
		case WTF:
			Log.e(tag, msg);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
	public boolean equals(Object o) {
		return o != null && o instanceof LogPrinter && getName().equals(((LogPrinter) o).getName());
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
