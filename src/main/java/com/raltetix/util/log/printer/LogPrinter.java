/*
 * Common contract for log sinks: a level threshold, a log call and a name.
 */
package com.raltetix.util.log.printer;

import logging.Logger.Level;

public interface LogPrinter {
	public void setLevel(Level level);
	public void log(String tag, Level level, String msg);
	public String getName();
}
