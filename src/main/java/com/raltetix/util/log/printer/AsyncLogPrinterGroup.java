/*
 * Hands each log call to the TimedLogPrinters on a dedicated DispatchQueue thread, so callers
 * never wait on printer output. The level filter runs on the caller's thread. Entries that pass
 * are posted in call order and delivered to whichever printers are registered when the Runnable
 * runs.
 */
package com.raltetix.util.log.printer;

import com.raltetix.util.DispatchQueue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger.Level;

public class AsyncLogPrinterGroup implements LogPrinter {
	private final static String NAME = "AsyncLogPrinterGroup";
	private Level level = Level.VERBOSE;

	private List<TimedLogPrinter> printers = new CopyOnWriteArrayList<TimedLogPrinter>();
	private DispatchQueue queue = new DispatchQueue("AsyncLogPrintQueue");
	
	@Override
	public void setLevel(Level level) {
		this.level = level;
	}
	
	@Override
	public void log(final String tag,
					final Level level, final String msg) {
		if(level.ordinal() < this.level.ordinal())
			return;

		// Captured here rather than inside the Runnable, so printers record the logging thread and
		// time instead of the queue thread's.
		final long threadId = Thread.currentThread().getId();
		final long timestamp = System.currentTimeMillis();
		
		queue.post(new Runnable() {
			@Override
			public void run() {
				for (TimedLogPrinter printer : printers) {
					printer.logEntry(timestamp, threadId, tag, level, msg);
				}
			}
		});
	}
	
	/**
	 * contains relies on equals, which matches by name, so a second printer with an already
	 * registered name is ignored.
	 */
	public void addPrinter(TimedLogPrinter printer) {
		if(printers.contains(printer))
			return;
		printers.add(printer);
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof LogPrinter && getName().equals(((LogPrinter) o).getName());
	}
	
	public void clear() {
		printers.clear();
	}
	
	public TimedLogPrinter getPrinter(String name) {
		for (TimedLogPrinter printer : printers) {
			if(printer.getName().equals(name))
				return printer;
		}
		return null;
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	public TimedLogPrinter[] getPrinters() {
		return printers.toArray(new TimedLogPrinter[printers.size()]);
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
	/**
	 * Printers are cleared before the looper quits, so Runnables still pending run against an
	 * empty list and their entries reach no printer.
	 */
	public void shutdown() {
		clear();
		queue.quitSafely();
	}
	
	public void removePrinter(TimedLogPrinter printer) {
		if(!printers.contains(printer))
			return;
		printers.remove(printer);
	}
	
	public void removePrinterByName(String name) {
		TimedLogPrinter printer = getPrinter(name);
		if(printer != null)
			printers.remove(printer);
	}
}
