package com.raltetix.rs.sysinfo;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.AppUtil;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Answers app queries with rows whose fields are joined by SEPARATOR_FIELD. Apps are looked up by
 * display label, not package name.
 */
public class AppListManager {

    public interface AppCallback {

        void onAppLoaded(String pkgName, String appInfo, Bitmap icon);
    }

    private final Context context;
    private final PackageManager packageManager;

    /**
     * These separators are not escaped, so a label containing "&/" or "&&" splits wrongly on the
     * receiving side.
     */
    private static final String SEPARATOR_FIELD = "&/";
    private static final String SEPARATOR_ENTRY = "&&";

    private static final int MODE_ALL = 0;
    private static final int MODE_SYSTEM = 1;
    private static final int MODE_USER = 2;

    public AppListManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * Matches on the label, so when two apps share a label the first one in the installed list
     * wins.
     */
    private PackageEntry findAppInfo(String name) throws PackageManager.NameNotFoundException {
        for (ApplicationInfo ai : getInstalledApps()) {
            if (PackageEntry.loadLabel(packageManager, ai).equals(name)) {
                return new PackageEntry(ai);
            }
        }
        throw new PackageManager.NameNotFoundException("Cannot find the Application Info [name = " + name + "]");
    }

    /**
     * Produces a row like "Label&/1.2&/ON&/1" plus "&/0" when appendSystemFlag is set. It returns
     * the whole builder, so the caller must clear it between rows.
     */
    private String appendAppRow(StringBuilder sb, PackageEntry info, boolean running, boolean appendSystemFlag) {
        sb
                .append(info.getLabel(packageManager))
                .append(SEPARATOR_FIELD)
                .append(info.getVersionName(packageManager))
                .append(SEPARATOR_FIELD)
                .append(running ? "ON" : "OFF")
                .append(SEPARATOR_FIELD)
                .append(info.isUninstallable() ? 1 : 0);
        if (appendSystemFlag) {
            sb
                    .append(SEPARATOR_FIELD)
                    .append(info.isSystemApp() ? 1 : 0);
        }
        return sb.toString();
    }

    private List<ApplicationInfo> getInstalledApps() {
        return packageManager.getInstalledApplications(0);
    }

    /**
     * The external codes differ from the internal ones: 1 means user apps, 2 means all apps, and
     * any other value, including 0, means system apps.
     */
    private int mapFilterMode(int filterMode) {
        switch (filterMode) {
            case 1:
                return MODE_USER;
            case 2:
                return MODE_ALL;
            default:
                return MODE_SYSTEM;
        }
    }

    private HashSet<String> getRunningProcessNames() {
        List<ActivityManager.RunningAppProcessInfo> processList = getRunningProcesses();
        // A null process list is treated as nothing running.
        if (processList == null) {
            return new HashSet<String>();
        }
        HashSet<String> processNames = new HashSet<String>(processList.size());
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            processNames.add(process.processName);
        }
        return processNames;
    }

    /**
     * Prefers the engine connection. On any exception it falls back to ActivityManager, which may
     * list only this app's own processes.
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        try {
            EngineConnectionManager engineConnectionManager = EngineConnectionManager.getOrCreateInstance(null);
            return engineConnectionManager.getRunningProcesses();
        } catch (Exception ex) {
            Logger.warn("Failed to get running app processes :: " + ex.getMessage());
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // a null list means nothing is running
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }
    }

    private void launchApp(String pkgName) throws RuntimeException {
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            throw new RuntimeException("Cannot find the Launch Intent");
        }
        // Any package whose name contains "browser" gets a fixed URL opened instead of its launch
        // intent. The intent is still required to exist first.
        if (pkgName.contains("browser")) {
            Logger.debug("Launch the Browser Application :: pkgName = " + pkgName);
            AppUtil.openUrl(context, "www.google.com");
            return;
        }
        try {
            Logger.debug("Launch the Application :: pkgName = " + pkgName);
            // CLEAR_TASK restarts the app's task rather than bringing an existing one to the
            // front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            FirebaseCrashlytics.getInstance().log("ApplicationInfo / launchApplication / #01");
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.warn("Cannot launch the Application :: pkgName = " + pkgName + ", msg = " + ex.getMessage());
            // For contact apps whose launcher activity fails, the contacts list is opened
            // directly.
            if (pkgName.contains("contact")) {
                try {
                    Logger.debug("Launch the Contact Application :: pkgName = " + pkgName);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    FirebaseCrashlytics.getInstance().log("ApplicationInfo / launchApplication / #02");
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ex2) {
                    Logger.warn("Cannot launch the Contact Application :: pkgName = " + pkgName + ", msg = " + ex2.getMessage());
                }
            }
            // Reached when launching fails and no fallback works. runApp catches this and logs it.
            throw new RuntimeException("Failed to launch the application");
        }
    }

    /**
     * Every key/value pair ends with SEPARATOR_ENTRY, including the last. Null fields become empty
     * strings.
     */
    public String getAppDetails(String name) throws PackageManager.NameNotFoundException {
        PackageEntry info = findAppInfo(name);
        ApplicationInfo appInfo = info.getAppInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("ClassName").append(SEPARATOR_FIELD).append(appInfo.className != null ? appInfo.className : "").append(SEPARATOR_ENTRY);
        sb.append("DataDir").append(SEPARATOR_FIELD).append(appInfo.dataDir != null ? appInfo.dataDir : "").append(SEPARATOR_ENTRY);
        sb.append("Name").append(SEPARATOR_FIELD).append(appInfo.name != null ? appInfo.name : "").append(SEPARATOR_ENTRY);
        sb.append("PackageName").append(SEPARATOR_FIELD).append(appInfo.packageName != null ? appInfo.packageName : "").append(SEPARATOR_ENTRY);
        sb.append("Permission").append(SEPARATOR_FIELD).append(appInfo.permission != null ? appInfo.permission : "").append(SEPARATOR_ENTRY);
        sb.append("SourceDir").append(SEPARATOR_FIELD).append(appInfo.sourceDir != null ? appInfo.sourceDir : "").append(SEPARATOR_ENTRY);
        sb.append("TargetSDKVersion").append(SEPARATOR_FIELD).append(appInfo.targetSdkVersion).append(SEPARATOR_ENTRY);
        return sb.toString();
    }

    public String findPackageName(String name) {
        for (ApplicationInfo info : getInstalledApps()) {
            if (PackageEntry.loadLabel(packageManager, info).equals(name)) {
                Logger.info("Find an application :: name = " + name + ", pkgName = " + info.packageName);
                return info.packageName;
            }
        }
        Logger.warn("Failed to find an application :: name = " + name);
        return null;
    }

    public Uri getAppUri(String name) throws PackageManager.NameNotFoundException {
        return findAppInfo(name).getPackageUri();
    }

    public boolean isAppRunning(String name) {
        String pkgName;
        try {
            PackageEntry info = findAppInfo(name);
            pkgName = info.getPackageName();
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.warn("Failed to find the application info :: name = " + name);
            return false;
        }
        // Matches against each process's package list. listApps instead compares process names, so
        // the two can disagree for apps that run under another process name.
        for (ActivityManager.RunningAppProcessInfo processInfo : getRunningProcesses()) {
            for (String p : processInfo.pkgList) {
                if (pkgName.equals(p)) {
                    Logger.debug("Application is running :: pkgName = " + pkgName);
                    return true;
                }
            }
        }
        Logger.warn("Application is not running :: pkgName = " + pkgName);
        return false;
    }

    public void listApps(int filterMode, boolean withIcon, AppCallback callback) {

        int mode = mapFilterMode(filterMode);
        List<ApplicationInfo> packageList = getInstalledApps();
        // The system-flag column is added only in all-apps mode, where it is the only way to tell
        // system and user apps apart.
        boolean withSystemFlag = mode == MODE_ALL;
        StringBuilder sb = new StringBuilder();
        HashSet<String> runningProcessNames = getRunningProcessNames();

        for (ApplicationInfo packageInfo : packageList) {
            if (mode == MODE_SYSTEM && !PackageEntry.hasSystemFlag(packageInfo)) continue;
            if (mode == MODE_USER && PackageEntry.hasSystemFlag(packageInfo)) continue;

            Bitmap iconBitmap = null;
            try {
                PackageEntry info = new PackageEntry(packageInfo);
                // Running state is decided by the app's process name appearing among the running
                // processes.
                String pkgInfo = appendAppRow(sb, info, runningProcessNames.contains(packageInfo.processName), withSystemFlag);
                if (withIcon) {
                    iconBitmap = info.loadIcon(packageManager);
                }
                // The bitmap is valid only during the callback. It is recycled right after, so a
                // callback that keeps it must copy it.
                callback.onAppLoaded(packageInfo.packageName, pkgInfo, iconBitmap);
            } catch (Exception e) {
                Logger.warn("Failed to load Application Info :: pkgName = " + packageInfo.packageName);
                Logger.error(e);
            } finally {
                // Clears the shared builder so the next row does not carry this one's text.
                sb.setLength(0);
                if (iconBitmap != null) {
                    iconBitmap.recycle();
                }
            }
        }
    }

    public void runApp(String name) {
        try {
            launchApp(findAppInfo(name).getPackageName());
        } catch (Exception ex) {
            Logger.warn("Cannot run the application :: name = " + name + ", msg = " + ex.getMessage());
        }
    }
}
