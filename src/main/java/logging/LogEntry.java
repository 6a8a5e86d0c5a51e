package logging;

import java.util.Locale;

import logging.Logger.Level;

/**
 * One log line as the printers keep it; set lets a full pool reuse the object.
 */
public class LogEntry {
	private long time;
	private long threadId;
	private String tag;
	private Level level;
	private String msg;

	public LogEntry(long time, long threadId, String tag, Level level, String msg) {
		set(time, threadId, tag, level, msg);
	}

	public void set(long time, long threadId, String tag, Level level, String msg) {
		this.time = time;
		this.threadId = threadId;
		this.tag = tag;
		this.level = level;
		this.msg = msg;
	}

	/** Same layout as FileLogPrinter's lines: "MM-dd HH:mm:ss.SSS thread L/tag msg". */
	public StringBuilder appendTo(StringBuilder sb) {
		return sb.append(String.format(Locale.getDefault(), "%tm-%<td %<tH:%<tM:%<tS.%<tL", time)).append(" ")
				.append(threadId).append(" ")
				.append(level.getAbbreviation()).append("/")
				.append(tag).append(" ")
				.append(msg);
	}
}
