/*
 * Writes each log line straight to one file, synchronously on the calling thread. openFile opens
 * the target, creating it through LogFiles when missing, truncates it and writes a start marker.
 * logEntry formats a line, and writeText appends and flushes it. closeWriter writes a finish
 * marker and releases the stream. Writing stops silently whenever no writer is open, for instance
 * after getFile, closeWriter or deleteFile, until openFile or replaceFile opens one again.
 */
package com.raltetix.util.log.printer;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;

import logging.LogFiles;
import logging.Logger.Level;

@Deprecated
public class FileLogPrinter implements TimedLogPrinter {
	private final String name;
	private File file;
	private Level level = Level.VERBOSE;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private OutputStreamWriter writer = null;
	private final StringBuilder buffer = new StringBuilder();
	
	public FileLogPrinter(File logFile) throws IOException {
		this(null, logFile);
	}
	
	public FileLogPrinter(String name) throws IOException {
		this(null, new File(name));
	}
	
	public FileLogPrinter(String name, File logFile) throws IOException {
		// A missing name becomes the simple class name plus the absolute path in brackets, and
		// that name then serves as the identity for equals and hashCode.
		if(TextUtils.isEmpty(name))
			name = getClass().getSimpleName() + "[" + logFile.getAbsolutePath() + "]";
		if(logFile == null)
			throw new NullPointerException("logFile == null");

		this.name = name;
		openFile(logFile);
	}
	
	public FileLogPrinter(String name, String logFilePath) throws IOException {
		this(name, new File(logFilePath));
	}
	
	private synchronized void writeText(String text) {
		// Read once into a local so the null check and the write use the same writer reference.
		OutputStreamWriter writer = this.writer;
		if(writer == null)
			return;
		try {
			writer.write(text);
			this.writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
		
		String text;
		// The shared builder is reused for every line and reset after each one, so it must be held
		// exclusively. Each line holds the time per dateFormat, the thread id, the level
		// abbreviation, a slash, the tag and the message.
		synchronized (buffer) {
			text = buffer.append(dateFormat.format(timestamp)).append(" ")
					.append(threadId).append(" ")
					.append(level.getAbbreviation()).append("/")
					.append(tag).append(" ")
					.append(msg).append("\n")
					.toString();
			buffer.setLength(0);
		}
		
		writeText(text);
	}
	
	public synchronized boolean deleteFile() {
		if(file == null)
			return true;
		closeWriter();
		boolean deleted = file.delete();
		file = null;
		
		return deleted;
	}
	
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
	public boolean equals(Object o) {
		return o != null && o instanceof LogPrinter && getName().equals(((LogPrinter) o).getName());
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Any previous writer gets its finish marker and is closed first. FileOutputStream without an
	 * append flag overwrites, so reopening an existing file discards its earlier contents.
	 */
	public synchronized void openFile(File logFile) throws IOException {
		if(writer != null)
			closeWriter();

		if(!logFile.exists())
			logFile = LogFiles.create(logFile);
		
		file = logFile;

		writer = new OutputStreamWriter(new FileOutputStream(file), Charset.defaultCharset());
		writer.write("----- start log [" + dateFormat.format(System.currentTimeMillis()) + "] -----\n");
		writer.flush();
	}
	
	public synchronized void closeWriter() {
		if(writer == null)
			return;
		try {
			writer.write("----- finish log [" + dateFormat.format(System.currentTimeMillis()) + "] -----\n");
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			writer = null;
		}
	}
	
	/**
	 * replace log file and return the old one
	 * @param newFile the new log file
	 * @return the old log file
	 */
	public synchronized File replaceFile(File newFile) throws IOException {
		File oldFile = file;
		openFile(newFile);
		return oldFile;
	}
	
	/**
	 * Closing the writer here means later log calls write nothing until a file is opened again.
	 */
	public synchronized File getFile() {
		if(writer != null)
			closeWriter();
		return file;
	}
	
	public synchronized File replaceFilePath(String logFilePath) throws IOException {
		return replaceFile(new File(logFilePath));
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
