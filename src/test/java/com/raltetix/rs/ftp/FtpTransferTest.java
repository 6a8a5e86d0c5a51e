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

    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FtpTransferManager.initialize();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification's title and progress as the status bar would draw them, or null before one is posted. */
    private String shown(int id) {
        Notification notification = shadowOf(notificationManager).getNotification(id);
        if (notification == null)
            return null;
        for (int attempt = 0; ; attempt++) {
            try {
                View view = notification.contentView.apply(app, new FrameLayout(app));
                ProgressBar bar = view.findViewById(resources.R.id.progress_bar);
                TextView title = view.findViewById(resources.R.id.progress_text);
                return title.getText() + " " + bar.getProgress() + "%";
            } catch (RuntimeException busy) {
                // the transfer thread was adding to the shared views; read again
                if (attempt > 5)
                    throw busy;
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadShowsProgressAndFinishes() throws Exception {
        FtpTransferManager.startTransfer(7, FtpTransferManager.KIND_DOWNLOAD, "manual.pdf", "/sdcard/Download/manual.pdf");
        FtpTransferManager.setProgress(7, 40);
        assertTrue(FtpTransferManager.downloadRunning);
        assertFalse(FtpTransferManager.uploadRunning);

        waitFor(() -> "Download : manual.pdf 40%".equals(shown(7)));
        FtpTransferManager.setProgress(7, 100);
        waitFor(() -> FtpTransferManager.getTask(7) == null);
        assertEquals("Download complete : /sdcard/Download/manual.pdf 100%", shown(7));
        assertFalse(FtpTransferManager.downloadRunning);
    }

    @Test
    public void uploadShowsProgressAndFinishesAndACancelIsReported() throws Exception {
        FtpTransferManager.startTransfer(8, FtpTransferManager.KIND_UPLOAD, "log.txt", "C:\\support\\log.txt");
        FtpTransferManager.setProgress(8, 30);
        assertTrue(FtpTransferManager.uploadRunning);
        waitFor(() -> "Upload : log.txt 30%".equals(shown(8)));
        FtpTransferManager.setProgress(8, 100);
        waitFor(() -> FtpTransferManager.getTask(8) == null);
        assertEquals("Upload complete : C:\\support\\log.txt 100%", shown(8));
        assertFalse(FtpTransferManager.uploadRunning);

        // a cancel wins over a finished transfer
        FtpTransferManager.startTransfer(9, FtpTransferManager.KIND_DOWNLOAD, "big.zip", "/sdcard/Download/big.zip");
        FtpTransferManager.setProgress(9, 100);
        FtpTransferManager.cancel(9);
        waitFor(() -> FtpTransferManager.getTask(9) == null);
        assertEquals("Download cancelled : big.zip 100%", shown(9));
        assertFalse(FtpTransferManager.downloadRunning);
    }

    @Test
    public void aVanishedTransferEndsItsThreadWithoutAResult() throws Exception {
        FtpTransferManager.startTransfer(10, FtpTransferManager.KIND_UPLOAD, "a.txt", "C:\\a.txt");
        FtpTransferManager.removeTask(10);
        assertFalse(FtpTransferManager.uploadRunning);
        Thread.sleep(2000);
        assertNull(shadowOf(notificationManager).getNotification(10));
        assertEquals(0, FtpTransferManager.getProgress(10));
    }
}
