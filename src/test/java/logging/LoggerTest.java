/*
 * Checks that Logger lines at or above the set level reach both logcat, read through ShadowLog,
 * and the pooled recent printer. An async thread fills that printer, so checks on it poll.
 * RemoteCallLogger is checked the same way, along with its off switch, and so is a QueueLogPrinter
 * with zero capacity.
 */
package logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltetix.rs.util.RemoteCallLogger;
import com.raltetix.util.log.printer.QueueLogPrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void reset() {
        // The level and the switch are static and the tests change them; restoring them stops one
        // test from changing the next.
        Logger.setLevel(Logger.Level.VERBOSE);
        RemoteCallLogger.setEnabled(true);
    }

    private static boolean inLogcat(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.equals(msg))
                return true;
        }
        return false;
    }

    /** Waits for the async group's thread to hand the line to the pooled printer. */
    private static String recentUntil(String line) throws InterruptedException {
        String recent = "";
        // At most 100 polls 20 ms apart, about two seconds. The last dump is returned even without
        // the line, so the assertion message can show it.
        for (int i = 0; i < 100 && !recent.contains(line); i++) {
            Thread.sleep(20);
            recent = Logger.recentPrinter.dumpToString(false);
        }
        return recent;
    }

    @Test
    public void lineReachesPrintersAndLowerLevelDoesNot() throws Exception {
        Logger.setLevel(Logger.Level.WARN);
        Logger.debug("below the level");
        Logger.warn("at the level");

        // Logcat is checked at once; only the recent printer is waited for below.
        assertTrue(inLogcat("Logger", "at the level"));
        assertFalse(inLogcat("Logger", "below the level"));
        String recent = recentUntil("W/Logger at the level");
        assertTrue(recent, recent.contains("W/Logger at the level"));
        assertFalse(recent.contains("below the level"));
    }

    @Test
    public void remoteCallLoggerIsTaggedAndCanBeSwitchedOff() throws Exception {
        RemoteCallLogger.info("GateInfo", "reconnect");
        RemoteCallLogger.errorInt("Compress size", 42);
        RemoteCallLogger.setEnabled(false);
        RemoteCallLogger.error("GateInfo", "while disabled");

        assertTrue(inLogcat("GateInfo", "reconnect"));
        assertTrue(inLogcat("Compress size", "42"));
        assertFalse(inLogcat("GateInfo", "while disabled"));
        // Waits for the later line and then checks the earlier one, so the test relies on lines
        // reaching the printer in the order they were logged.
        String recent = recentUntil("E/Compress size 42");
        assertTrue(recent, recent.contains("I/GateInfo reconnect"));
    }

    @Test
    public void queuePrinterKeepsLinesAfterItsCapacityIsSetToZero() {
        QueueLogPrinter printer = new QueueLogPrinter();
        printer.setCapacity(0);
        printer.log("GateInfo", Logger.Level.INFO, "reconnect");
        assertTrue(printer.dumpToString(false).contains("I/GateInfo reconnect"));
    }
}
