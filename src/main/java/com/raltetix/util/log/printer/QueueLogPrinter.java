/*
 * Keeps the most recent log entries in memory as a ring of at most capacity LogEntry objects held
 * in an ArrayDeque, and writes them out on request. logEntry appends under the deque's monitor and
 * reuses the oldest entry once the ring is full. takeEntries snapshots, and optionally clears,
 * under the same monitor, so the dump methods format and write outside the lock.
 */
package com.raltetix.util.log.printer;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;

import logging.LogEntry;
import logging.LogFiles;
import logging.Logger.Level;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class QueueLogPrinter implements TimedLogPrinter {
	private final String name;
	private final Deque<LogEntry> queue;
	private Level level = Level.VERBOSE;
	/**
	 * Always positive, because both the constructor and setCapacity replace zero or negative
	 * values with 5000. That guarantees the full-queue branch in logEntry finds an entry to poll.
	 */
	private int capacity;
	
	public QueueLogPrinter() {
		this(null, -1);
	}
	
	public QueueLogPrinter(int capacity) {
		this(null, capacity);
	}
	
	public QueueLogPrinter(String name) {
		this(name, -1);
	}
	
	public QueueLogPrinter(String name, int capacity) {
		this.queue = new ArrayDeque<LogEntry>();
		
		if (TextUtils.isEmpty(name))
			name = getClass().getSimpleName();
		if (capacity <= 0)
			capacity = 5000;

		this.name = name;
		this.capacity = capacity;
	}
	
	private LogEntry[] takeEntries(boolean clearAfter) {
		LogEntry[] entries = null;
		synchronized (queue) {
			// Copy and clear share one critical section, so an entry logged at the same time lands
			// either in this snapshot or in the emptied deque, and is never lost between them.
			entries = queue.toArray(new LogEntry[queue.size()]);
			if (clearAfter) {
				queue.clear();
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
		
		synchronized (queue) {
			LogEntry entry;
			// once full, the oldest entry is recycled for the new one
			if(queue.size() >= capacity) {
				// For example, with capacity 3 holding A, B and C, logging D polls A, overwrites
				// it with D's fields and appends it, leaving B, C and D in order.
				entry = queue.poll();
				entry.set(timestamp, threadId, tag, level, msg);
			}
			else {
				entry = new LogEntry(timestamp, threadId, tag, level, msg);
			}
			queue.add(entry);
		}
	}
	
	public void clear() {
		synchronized (queue) {
			queue.clear();
		}
	}
	
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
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
	
	public void dumpToFile(File file, boolean clearAfter) throws IOException {
		if (!file.exists()) {
			file = LogFiles.create(file);
		}
		OutputStreamWriter output = null;
		try {
			// The stream overwrites rather than appends, so each dump replaces the file's previous
			// contents.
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
	 * Leaves the writer open after flushing, since the caller owns it, as dumpToFile shows by
	 * closing it in its finally block. entryBuilder is reset after each entry so lines do not pile
	 * up.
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
	
	public void setCapacity(int capacity) {
		// Lowering capacity does not trim at once; size only shrinks by one less than it grows
		// each entry while above capacity, staying at its current count. Zero or negative falls
		// back to 5000 entries, as in the constructor.
		if (capacity <= 0)
			capacity = 5000;
		this.capacity = capacity;
	}
}
