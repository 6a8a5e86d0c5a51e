package com.raltetix.rs.ftp;

import android.app.Notification;

import app.resources.ResourceIds;
import com.raltetix.rs.function.OperationRecord;
import com.raltetix.rs.util.RemoteCallLogger;

/**
 * Polls the shared transfer table every 1.5 s and mirrors progress into the notification until the
 * transfer is cancelled, completes, disappears or the manager stops.
 */
public class UploadTask implements Runnable {
    private String fileName;
    private String target;
    private Notification notification;
    private int notificationId;
    private DownloadTask task;
    private int lastProgress;
    private final String logTag = "UploadThread";

    public UploadTask(int id, String fileName, String target) {
        setup(id, fileName, target, null);
    }

    public UploadTask(int id, String fileName, String target, Notification notification) {
        setup(id, fileName, target, notification);
    }

    private void cleanup() {
        FtpTransferManager.removeTask(this.notificationId);
        this.notificationId = 0;
        this.fileName = null;
        this.target = null;
        this.notification = null;
    }

    private void setup(int id, String fileName, String target, Notification notification) {
        this.notificationId = id;
        this.fileName = fileName;
        this.target = target;
        this.notification = notification;
    }

    @Override
    public void run() {
        try {
            int progress;
            while (!FtpTransferManager.isClosed()) {
                Thread.sleep(1500);
                this.task = FtpTransferManager.getTask(notificationId);
                // A missing entry ends polling without calling the cancel or finish callbacks.
                if (null == this.task) {
                    break;
                }
                progress = this.task.progress;
                this.lastProgress = progress;
                // Cancellation is checked before completion, so a cancelled transfer at 100% is
                // still reported as cancelled.
                if (this.task.cancelled) {
                    RemoteCallLogger.info(logTag, "RsFTP UploadThread cancel thread inside : " + this.fileName);
                    FtpTransferManager.cancelTransfer(notificationId, target, fileName);
                    break;
                } else if (progress >= 100) {
                    RemoteCallLogger.info(logTag, "RsFTP UploadThread end thread inside : " + this.fileName);
                    FtpTransferManager.completeTransfer(notificationId, target, fileName);
                    break;
                }
                FtpTransferManager.remoteViews.setProgressBar(ResourceIds.DrawableIds.progress_bar, 100, progress, false);
                FtpTransferManager.remoteViews.setTextViewText(ResourceIds.DrawableIds.progress_text, "Upload : " + this.fileName);
                // a task built without a notification only polls
                if (notification != null) {
                    FtpTransferManager.notificationManager.notify(notificationId, notification);
                }
            }
            // The operation record is written on every exit except a manager stop, including
            // cancel and a vanished entry.
            if (!FtpTransferManager.isClosed()) {
                OperationRecord.getInstance().logCodeWithArg(15, this.fileName);
            }
            // Removes the transfer entry and clears the fields, also after an exception such as an
            // interrupt during sleep.
            cleanup();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            cleanup();
        }

    }
}
