/*
 * Every call ends in printers.log, so the many short methods only choose a tag and a level, and
 * the Throwable variants log the stack trace text at ERROR under the tag "Logger". The printer
 * tree is built once when the class loads, before any call can reach it.
 */
package logging;

import android.util.Log;

import com.raltetix.util.log.printer.AsyncLogPrinterGroup;
import com.raltetix.util.log.printer.LogPrinterGroup;
import com.raltetix.util.log.printer.LogcatPrinter;
import com.raltetix.util.log.printer.PooledLogPrinter;

/**
 * Static facade over the printers: each line goes to logcat on the caller's thread and, through
 * the async group, into an in-memory pool of recent entries. setLevel filters at the top group.
 */
public class Logger {
	public enum Level {
		/**
		 * Each abbreviation is the one-letter mark LogEntry writes before the slash, e.g. "E/tag
		 * msg" for ERROR.
		 */
		VERBOSE("V"), DEBUG("D"), INFO("I"), WARN("W"), ERROR("E"), ASSERT("A"), REPORT("R"), WTF("F");

		private final String abbreviation;

		Level(String abbreviation) {
			this.abbreviation = abbreviation;
		}

		public String getAbbreviation() {
			return abbreviation;
		}
	}

	private static final String TAG = "Logger";

	static final LogPrinterGroup printers = new LogPrinterGroup();
	static final AsyncLogPrinterGroup asyncPrinters = new AsyncLogPrinterGroup();
	static final PooledLogPrinter recentPrinter = new PooledLogPrinter();

	static {
		printers.addPrinter(new LogcatPrinter());
		asyncPrinters.addPrinter(recentPrinter);
		printers.addPrinter(asyncPrinters);
	}

	public static void setLevel(Level level) {
		printers.setLevel(level);
	}

	public static void log(String tag, Level level, String msg) {
		printers.log(tag, level, msg);
	}

	public static void log(String msg) {
		log(TAG, Level.INFO, msg);
	}

	public static void d(String msg) {
		log(TAG, Level.DEBUG, msg);
	}

	public static void debug(String msg) {
		log(TAG, Level.DEBUG, msg);
	}

	public static void info(String msg) {
		log(TAG, Level.INFO, msg);
	}

	public static void warn(String msg) {
		log(TAG, Level.WARN, msg);
	}

	public static void error(String msg) {
		log(TAG, Level.ERROR, msg);
	}

	public static void e(String tag, String msg) {
		log(tag, Level.ERROR, msg);
	}

	public static void error(Throwable t) {
		// Log.getStackTraceString turns the throwable and its causes into one multi-line string,
		// so a whole trace becomes a single entry.
		log(TAG, Level.ERROR, Log.getStackTraceString(t));
	}

	/**
	 * This method and the three below only delegate to error(Throwable), so all four log
	 * identically.
	 */
	public static void exception(Throwable t) {
		error(t);
	}

	public static void logThrowable(Throwable t) {
		error(t);
	}

	public static void logException(Throwable t) {
		error(t);
	}

	public static void printException(Throwable t) {
		error(t);
	}
}
