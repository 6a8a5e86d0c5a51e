/*
 * Tests FtpTransferManager's static bookkeeping directly: a transfer pushed to full progress and
 * then cancelled, and one whose task is removed while its thread runs. It also holds shown, which
 * FileTransferTest uses to read a notification's title and progress by inflating its RemoteViews
 * the way the status bar would.
 */
package com.raltetix.rs.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FtpTransferTest {

    @Before
    public void setUp() {
        // The manager's fields are static and outlive a single test, so it is initialized again
        // before each one.
        FtpTransferManager.initialize();
    }

    /** The notification's title and progress as the status bar would draw them, or null before one is posted. */
    static String shown(int id) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric keeps the last notification posted under each id; none means no transfer
        // reported under it yet.
        Notification notification = shadowOf(notificationManager).getNotification(id);
        if (notification == null)
            return null;
        // Up to seven tries: attempts 0 to 5 swallow the error and read again, and a failure on
        // attempt 6 is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                // Inflates the RemoteViews into a fresh parent, so the text and progress come from
                // the real layout rather than the notification's fields.
                View view = notification.contentView.apply(app, new FrameLayout(app));
                ProgressBar bar = view.findViewById(resources.R.id.progress_bar);
                TextView title = view.findViewById(resources.R.id.progress_text);
                // Yields strings such as "Download : manual.txt 50%".
                return title.getText() + " " + bar.getProgress() + "%";
            } catch (RuntimeException busy) {
                // the transfer thread was adding to the shared views; read again
                if (attempt > 5)
                    throw busy;
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
        // fails with the condition still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aCancelWinsOverAFinishedTransfer() throws Exception {
        FtpTransferManager.startTransfer(9, FtpTransferManager.KIND_DOWNLOAD, "big.zip", "/sdcard/Download/big.zip");
        FtpTransferManager.setProgress(9, 100);
        // Progress is already 100 when the cancel arrives, yet the title below says cancelled, so
        // the cancel decides the outcome.
        FtpTransferManager.cancel(9);
        // The task disappears once the transfer finishes, so this waits for the transfer thread to
        // end.
        waitFor(() -> FtpTransferManager.getTask(9) == null);
        assertEquals("Download cancelled : big.zip 100%", shown(9));
        assertFalse(FtpTransferManager.downloadRunning);
    }

    @Test
    public void aVanishedTransferEndsItsThreadWithoutAResult() throws Exception {
        FtpTransferManager.startTransfer(10, FtpTransferManager.KIND_UPLOAD, "a.txt", "C:\\a.txt");
        // Removing the task clears uploadRunning at once, without waiting for the thread.
        FtpTransferManager.removeTask(10);
        assertFalse(FtpTransferManager.uploadRunning);
        // The thread is given two seconds to notice its task is gone; it must post no
        // notification, and the progress of an unknown id reads 0.
        Thread.sleep(2000);
        assertNull(shown(10));
        assertEquals(0, FtpTransferManager.getProgress(10));
    }
}
