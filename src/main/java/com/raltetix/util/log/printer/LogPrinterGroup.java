/*
 * Forwards each log call, on the caller's thread, to every registered LogPrinter after checking
 * its own level, and each printer then applies its own threshold as well. The copy-on-write list
 * lets printers be added or removed while log is iterating, because iteration walks a snapshot.
 */
package com.raltetix.util.log.printer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger.Level;

public class LogPrinterGroup implements LogPrinter {
	private final static String NAME = "LogPrinterGroup";
	private Level level = Level.VERBOSE;

	private List<LogPrinter> printers = new CopyOnWriteArrayList<LogPrinter>();
	
	@Override
	public void setLevel(Level level) {
		this.level = level;
	}
	
	@Override
	public void log(String tag, Level level, String msg) {
		if(level.ordinal() < this.level.ordinal())
			return;
		
		for (LogPrinter printer : printers) {
			printer.log(tag, level, msg);
		}
	}
	
	/**
	 * Duplicates are judged by equals, which compares names, so a printer whose name is already
	 * present is skipped even if it is a different object or type.
	 */
	public void addPrinter(LogPrinter printer) {
		if(printers.contains(printer))
			return;
		printers.add(printer);
	}
	
	public void clear() {
		printers.clear();
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof LogPrinter && getName().equals(((LogPrinter) o).getName());
	}
	
	public LogPrinter getPrinter(String name) {
		for (LogPrinter printer : printers) {
			if(printer.getName().equals(name))
				return printer;
		}
		return null;
	}
	
	public LogPrinter[] getPrinters() {
		return printers.toArray(new LogPrinter[printers.size()]);
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	public void removePrinter(LogPrinter printer) {
		if(!printers.contains(printer))
			return;
		printers.remove(printer);
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
	public void removePrinterByName(String name) {
		LogPrinter printer = getPrinter(name);
		if(printer != null)
			printers.remove(printer);
	}
}
