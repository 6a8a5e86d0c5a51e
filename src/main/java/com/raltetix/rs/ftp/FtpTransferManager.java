package com.raltetix.rs.ftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.RemoteViews;

import app.resources.ResourceIds;

import com.raltetix.rs.container.AppContext;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the session's file transfers by id. The transfer side starts a download or an upload here,
 * reports its progress and cancels it; DownloadThread and UploadTask poll the entries, draw them in
 * the shared notification views and end them through cancelTransfer/completeTransfer.
 */
public class FtpTransferManager {

    public static final int KIND_DOWNLOAD = 0;
    public static final int KIND_UPLOAD = 1;

    private static final String CHANNEL_ID = "ftp";

    public static RemoteViews remoteViews;
    public static NotificationManager notificationManager;
    public static volatile boolean uploadRunning = false;
    public static volatile boolean downloadRunning = false;

    /**
     * The mode the last open request carried (SupportService's "id" extra).
     */
    private static int runMode = 0;
    private static volatile boolean initialized = false;
    private static final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
    private static final Map<Integer, Notification> notifications = new ConcurrentHashMap<Integer, Notification>();

    private FtpTransferManager() {
    }

    /**
     * Called when the session service is created: drops earlier transfers and prepares the
     * notification channel and views.
     */
    public static void initialize() {
        Context context = AppContext.getInstance().getAppContext();
        tasks.clear();
        notifications.clear();
        uploadRunning = false;
        downloadRunning = false;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "File transfer", NotificationManager.IMPORTANCE_LOW));
        remoteViews = new RemoteViews(context.getPackageName(), resources.R.layout.ftp_notification);
        initialized = true;
    }

    public static void setRunMode(int mode) {
        runMode = mode;
    }

    public static boolean isClosed() {
        return !initialized;
    }

    /**
     * Registers a transfer and starts the thread that shows its progress. kind is KIND_DOWNLOAD
     * (path is the local file written) or KIND_UPLOAD (path is the target it is sent to).
     */
    public static void startTransfer(int id, int kind, String fileName, String path) {
        Context context = AppContext.getInstance().getAppContext();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(kind == KIND_UPLOAD ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_download)
                .setCustomContentView(remoteViews)
                .setOnlyAlertOnce(true)
                .build();
        tasks.put(id, new DownloadTask(fileName, path, kind));
        notifications.put(id, notification);
        if (kind == KIND_UPLOAD) {
            uploadRunning = true;
            new Thread(new UploadTask(id, fileName, path, notification)).start();
        } else {
            downloadRunning = true;
            new Thread(new DownloadThread(id, fileName, path, notification)).start();
        }
    }

    /**
     * The engine's transfer header for a file the supporter sends: registers its download into the
     * phone's download folder and gives back the path the engine writes the file to.
     */
    public static String startDownload(int id, byte[] header) {
        TransferHeader transferHeader = new TransferHeader();
        transferHeader.parse(header, 0, header.length);
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                transferHeader.fileNameText).getPath();
        startTransfer(id, KIND_DOWNLOAD, transferHeader.fileNameText, path);
        return path;
    }

    public static void setProgress(int id, int progress) {
        DownloadTask task = tasks.get(id);
        if (task != null)
            task.progress = progress;
    }

    public static void cancel(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null)
            task.cancelled = true;
    }

    public static DownloadTask getTask(int id) {
        return tasks.get(id);
    }

    public static int getProgress(int id) {
        DownloadTask task = tasks.get(id);
        return task == null ? 0 : task.progress;
    }

    public static void removeTask(int id) {
        DownloadTask task = tasks.remove(id);
        notifications.remove(id);
        setRunning(task, false);
    }

    public static void cancelTransfer(int id, String path, String fileName) {
        DownloadTask task = tasks.get(id);
        showResult(id, task, task != null ? task.progress : 0, " cancelled : " + fileName);
    }

    public static void completeTransfer(int id, String path, String fileName) {
        DownloadTask task = tasks.get(id);
        showResult(id, task, 100, " complete : " + path);
    }

    private static void showResult(int id, DownloadTask task, int progress, String text) {
        setRunning(task, false);
        Notification notification = notifications.get(id);
        if (task == null || notification == null)
            return;
        String direction = task.kind == KIND_UPLOAD ? "Upload" : "Download";
        remoteViews.setProgressBar(ResourceIds.DrawableIds.transferProgress, 100, progress, false);
        remoteViews.setTextViewText(ResourceIds.DrawableIds.transferTitle, direction + text);
        notificationManager.notify(id, notification);
    }

    private static void setRunning(DownloadTask task, boolean running) {
        if (task == null)
            return;
        if (task.kind == KIND_UPLOAD)
            uploadRunning = running;
        else
            downloadRunning = running;
    }
}
