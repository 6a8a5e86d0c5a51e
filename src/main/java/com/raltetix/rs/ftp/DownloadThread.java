/*
 * Polls FtpTransferManager every 1.5 seconds for one download task and copies its progress into
 * the shared notification views. Polling stops when the task is cancelled, reaches 100,
 * disappears, or the manager closes. On cancel or completion it calls the matching manager method
 * with the local path and file name. Afterwards it records operation code 14 if the manager is
 * still open, and it calls reset on both the normal and exception paths. Both constructors only
 * store values; all work happens in run.
 */
package com.raltetix.rs.ftp;

import android.app.Notification;

import app.resources.ResourceIds;

import com.raltetix.rs.function.OperationRecord;
import com.raltetix.rs.util.RemoteCallLogger;

public class DownloadThread implements Runnable {

    private DownloadTask task;

    private Notification notification;
    private int taskId;
    private String fileName;
    private String localPath;
    private int progress;
    private final String logTag = "DownloadThread";

    public DownloadThread(int id, String fileName, String destPath, Notification notification) {
        setup(id, fileName, destPath, notification);
    }

    public DownloadThread(int id, String fileName, String destPath) {
        setup(id, fileName, destPath, null);
    }

    private void reset() {
        FtpTransferManager.removeTask(taskId);
        taskId = 0;
        fileName = null;
        localPath = null;
        notification = null;
    }

    private void setup(int taskId, String fileName, String localPath, Notification notification) {
        this.taskId = taskId;
        this.fileName = fileName;
        this.localPath = localPath;
        this.notification = notification;
    }

    @Override
    public void run() {
        try {
            // stays true only when the loop never ran
            boolean forcedCancel = true;

            while(!FtpTransferManager.isClosed()) {
                // The sleep comes before the first lookup, so even a task that has already
                // finished is noticed only after 1.5 seconds. An interrupt here leaves through the
                // catch block.
                Thread.sleep(1500);
                task = FtpTransferManager.getTask(taskId);
                forcedCancel = false;
                // A vanished task ends the loop without a cancel or completion call, but code 14
                // is still recorded and reset still runs.
                if(task == null)
                    break;
                progress = task.progress;
                // Cancellation is checked before progress, so a task that is cancelled at 100 is
                // cancelled, not completed.
                if (task.cancelled) {
                    RemoteCallLogger.info(logTag, "RsFTP " + "UploadThread cancel thread inside : " + fileName);
                    FtpTransferManager.cancelTransfer(taskId, localPath, fileName);
                    break;
                }
                else if (progress >= 100) {
                    RemoteCallLogger.info(logTag, "RsFTP DownloadThread end thread inside : " + fileName);
                    FtpTransferManager.completeTransfer(taskId, localPath, fileName);
                    break;
                }
                // remoteViews is shared and static, and it is updated on every poll even when this
                // thread holds no notification.
                FtpTransferManager.remoteViews.setProgressBar(ResourceIds.DrawableIds.transferProgress, 100, progress, false);
                FtpTransferManager.remoteViews.setTextViewText(ResourceIds.DrawableIds.transferTitle, "Download : " + fileName);
                // a thread built without a notification only polls
                if (notification != null)
                    FtpTransferManager.notificationManager.notify(taskId, notification);
            }

            // This branch runs only when the manager was already closed on entry. Progress is then
            // read straight from the manager, so a finished transfer still gets completeTransfer.
            if (forcedCancel) {
                progress = FtpTransferManager.getProgress(taskId);
                if (progress >= 100) {
                    RemoteCallLogger.info(logTag, "RsFTP DownloadThread end thread : " + fileName);
                    FtpTransferManager.completeTransfer(taskId, localPath, fileName);
                }
            }

            if(!FtpTransferManager.isClosed()) {
                OperationRecord.getInstance().logCodeWithArg(14, fileName);
            }
            // Removes this task id from FtpTransferManager and clears the stored fields, so a
            // second run has no task to poll.
            reset();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
            reset();
        }
    }
}
