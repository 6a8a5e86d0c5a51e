package com.raltetix.util.log.printer;

import logging.Logger.Level;

/**
 * A printer that takes time and thread id from the caller, so entries relayed later keep their
 * origin.
 */
public interface TimedLogPrinter extends LogPrinter {
	/** only use to dispatch log entry to receiver */
	public void logEntry(long timestamp, long threadId, String tag, Level level, String msg);
}
