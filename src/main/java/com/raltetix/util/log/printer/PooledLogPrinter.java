/*
 * Keeps log entries in memory in a BoundedQueue of LogEntry objects, sized by the constructor
 * (5000 when zero or negative is given), and writes them out only on request. logEntry stores
 * entries under the pool's monitor. takeEntries copies, and optionally clears, under that same
 * monitor. The dump methods then format the copy outside the lock, so logging is not held up by
 * string building or file output.
 */
package com.raltetix.util.log.printer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import collection.BoundedQueue;
import logging.LogEntry;
import logging.LogFiles;
import logging.Logger.Level;

public class PooledLogPrinter implements TimedLogPrinter {
	private final String name;
	private final BoundedQueue<LogEntry> pool;
	private Level level = Level.VERBOSE;
	
	public PooledLogPrinter() {
		this(null, -1);
	}
	
	public PooledLogPrinter(int capacity) {
		this(null, capacity);
	}
	
	public PooledLogPrinter(String name) {
		this(name, -1);
	}
	
	public PooledLogPrinter(String name, int capacity) {
		if (TextUtils.isEmpty(name))
			name = getClass().getSimpleName();
		if (capacity <= 0)
			capacity = 5000;

		this.name = name;
		this.pool = new BoundedQueue<LogEntry>(capacity);
	}
	
	private LogEntry[] takeEntries(boolean clearAfter) {
		LogEntry[] entries = null;
		// Copying and clearing inside one critical section means no entry can be logged between
		// the copy and the clear and then be discarded without being dumped.
		synchronized (pool) {
			entries = pool.toArray(new LogEntry[pool.size()]);
			if (clearAfter) {
				pool.clear();
			}
		}
		return entries;
	}

	@Override
	public void setLevel(Level level) {
		this.level = level;
	}
	
	@Override
	public void log(String tag, Level level, String msg) {
		logEntry(System.currentTimeMillis(), Thread.currentThread().getId(), tag, level, msg);
	}
	
	@Override
	public void logEntry(long timestamp, long threadId, String tag, Level level, String msg) {
		if(level.ordinal() < this.level.ordinal())
			return;
		
		synchronized (pool) {
			LogEntry entry;
			// When the pool reports items, an existing LogEntry is polled and its fields are
			// overwritten with set instead of allocating a new object; otherwise a fresh entry is
			// built.
			if(pool.hasItems()) {
				entry = pool.poll();
				entry.set(timestamp, threadId, tag, level, msg);
			}
			else {
				entry = new LogEntry(timestamp, threadId, tag, level, msg);
			}
			pool.offer(entry);
		}
	}
	
	public void clear() {
		synchronized (pool) {
			pool.clear();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof LogPrinter && getName().equals(((LogPrinter) o).getName());
	}
	
	public String dumpToString(boolean clearAfter) {
		return dumpTo(new StringBuilder(), clearAfter).toString();
	}
	
	public StringBuilder dumpTo(StringBuilder sb, boolean clearAfter) {
		LogEntry[] entries = takeEntries(clearAfter);
		for (LogEntry entry : entries) {
			entry.appendTo(sb).append("\n");
		}
		return sb;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void dumpToFile(File file, boolean clearAfter) throws IOException{
		if (!file.exists()) {
			file = LogFiles.create(file);
		}
		OutputStreamWriter output = null;
		try {
			// FileOutputStream without an append flag overwrites, so each dump replaces the file's
			// earlier contents.
			output = new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset());
			dumpToWriter(output, clearAfter);
		}
		finally {
			if (output != null)
				output.close();
		}
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
	/**
	 * Writes start and finish markers around the entries and flushes, but leaves the writer open;
	 * dumpToFile is the caller that closes it. One builder is reused and reset for each entry.
	 */
	public void dumpToWriter(OutputStreamWriter writer, boolean clearAfter) throws IOException {
		writer.write("----- start log -----\n");
		
		StringBuilder entryBuilder = new StringBuilder();
		LogEntry[] entries = takeEntries(clearAfter);
		
		for (LogEntry entry : entries) {
			writer.write(entry.appendTo(entryBuilder).toString());
			writer.write("\n");
			entryBuilder.setLength(0);
		}
		
		writer.write("----- finish log -----\n");
		writer.flush();
	}
	
	public void dumpToPath(String pathName, boolean clearAfter) throws IOException {
		dumpToFile(new File(pathName), clearAfter);
	}
}
