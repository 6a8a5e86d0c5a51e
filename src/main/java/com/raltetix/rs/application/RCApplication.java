/*
 * Sets up process-wide services when the app starts and manages the connection to an engine
 * through EngineConnectionManager. onCreate first quiets logging in the processes listed in
 * excludedProcesses. It then starts analytics, records the context and package name, logs package
 * and signature information, registers a receiver for screen and battery broadcasts, and creates
 * the telephony monitor. bindEngine, when no connection exists, makes a fresh manager; then, on a
 * thread pool, it clears the app's processes and either reports one still running or rebinds the
 * engine, telling the caller through EngineCallback. stopAll undoes the binding, the receiver and
 * the session.
 */
package com.raltetix.rs.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.container.AppContext;
import com.raltetix.rs.executor.TaskExecutor;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.receiver.SystemEventReceiver;
import com.raltetix.rs.util.RsupLog;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.PackageConfig;
import com.raltetix.rs.util.RemoteCallLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import logging.Logger;

import session.AppStateHelper;

import startup.AppInitializer;

public class RCApplication extends Application {
    public static Context appContext;
    public static final String screenCapturePermission = "com.raltetix.ntt.broadcast.permission.ACTION_SCREEN_CAPTURE_RESULT";
    /** The helper's answer once the phone's user allowed or refused the screen capture; extra "result". */
    public static final String screenCaptureResult = "com.raltetix.ntt.broadcast.ACTION_SCREEN_CAPTURE_RESULT";
    private com.raltetix.rs.sysinfo.telephony.TelephonyMonitor telephonyMonitor;
    private SystemEventReceiver screenReceiver;
    private final String tag = "RCApplication";
    /**
     * Process names for which isMainProcess returns false, which makes onCreate turn off remote
     * logging and raise the Logger level to WTF.
     */
    private final String[] excludedProcesses = {
            "com.raltetix.rs.activity.ntt",
            "com.raltetix.rs.activity.ntt2"
    };
    private EngineConnectionManager ipcClient = null;
    /**
     * Sized to the processor count; checkProcessAsync submits its work here.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * At most one exists at a time: startTaskExecutor does nothing while it is set, and
     * stopTaskExecutor stops and clears it.
     */
    private TaskExecutor taskExecutor = null;

    /**
     * Both methods are called on a thread-pool thread, not the main thread.
     */
    public interface EngineCallback {
        void onServiceRunning();
        void onServiceStarted();
    }

    private void shutdownEngine() {
        EngineConnectionManager engineConnectionManager = this.ipcClient;
        if (engineConnectionManager == null) {
            return;
        }
        // Only the manager's channel is disconnected; the manager is kept so rebindEngine can bind
        // again with it.
        engineConnectionManager.rcpChannel.disconnect();
    }

    private void startIpcService() {
        // Clearing the stored instance first makes getOrCreateInstance build a new manager for
        // this Application instead of reusing an earlier one.
        EngineConnectionManager.clearInstance();
        this.ipcClient = EngineConnectionManager.getOrCreateInstance(this);
    }

    /**
     * The debug-menu flag forces true; otherwise the app counts as the main process only when its
     * process name is not in excludedProcesses.
     */
    private boolean isMainProcess() {
        if (AppConfig.allowDebugMenu) {
            return true;
        }
        for (String processName : this.excludedProcesses) {
            if (processName.equals(getProcessName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the thread pool. If an app process still exists after killRaltetixProcesses, the callback
     * reports it as already running; otherwise the engine is rebound.
     */
    private void checkServiceRunning(EngineCallback callback) {
        RemoteCallLogger.info("RCApplication", "checkProcess()");
        com.raltetix.rs.sysinfo.ProcessMonitor.killRaltetixProcesses(this);
        if (com.raltetix.rs.sysinfo.ProcessMonitor.hasRaltetixProcess(this)) {
            if (callback != null) {
                callback.onServiceRunning();
                return;
            }
            return;
        }
        RemoteCallLogger.info("RCApplication", "before launchServiceBind");
        rebindEngine();
        if (callback != null) {
            callback.onServiceStarted();
        }
    }

    private void rebindEngine() {
        shutdownEngine();
        EngineConnectionManager engineConnectionManager = this.ipcClient;
        if (engineConnectionManager != null) {
            // Runs after shutdownEngine, so any old channel is disconnected before binding starts.
            engineConnectionManager.bindEngine();
        }
    }

    private void registerScreenReceiver() {
        this.screenReceiver = new SystemEventReceiver();
        IntentFilter screenEventFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenEventFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off are delivered only to receivers registered at runtime. Battery change
        // is sticky, so the last battery state arrives as soon as registration completes.
        screenEventFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.screenReceiver, screenEventFilter);
    }

    private void unregisterScreenReceiver() {
        RemoteCallLogger.info("RCApplication", "unRegScreenStateBroadcast");
        SystemEventReceiver systemEventReceiver = this.screenReceiver;
        if (systemEventReceiver != null) {
            try {
                unregisterReceiver(systemEventReceiver);
            } catch (IllegalArgumentException e) {
                RemoteCallLogger.error("RCApplication", e.getLocalizedMessage());
            }
            // Cleared even after a failed unregister, so a second call does nothing.
            this.screenReceiver = null;
        }
    }

    public void bindEngine(EngineCallback callback) {
        RemoteCallLogger.info("RCApplication", "bindEngine()");
        // While the static connection flag is set, nothing happens and the callback is never
        // called.
        if (!EngineConnectionManager.isConnected) {
            // A new manager must exist before the background check, since rebindEngine binds
            // through this.ipcClient.
            startIpcService();
            checkProcessAsync(callback);
        }
    }

    public void stopTaskExecutor() {
        if (this.taskExecutor == null) {
            return;
        }
        this.taskExecutor.stop();
        this.taskExecutor = null;
    }

    public void checkProcessAsync(EngineCallback callback) {
        this.threadPool.execute(() -> this.checkServiceRunning(callback));
    }

    public void stopAll(boolean forceStop) {
        // The engine is unbound before the other cleanup steps.
        unbindEngine(forceStop);
        NetUtil.cleanup(this);
        unregisterScreenReceiver();
        AppStateHelper.clearSession(this);
    }

    public com.raltetix.rs.sysinfo.telephony.TelephonyMonitor getTelephonyMonitor() {
        return this.telephonyMonitor;
    }

    public void startTaskExecutor(Function1<? super Integer, Unit> callback) {
        if (this.taskExecutor != null) {
            return;
        }
        this.taskExecutor = new TaskExecutor();
        this.taskExecutor.start(callback);
    }

    public void unbindEngine(boolean forceStop) {
        RemoteCallLogger.info("RCApplication", "unbindService()");
        EngineConnectionManager engineConnectionManager = this.ipcClient;
        if (engineConnectionManager != null) {
            engineConnectionManager.closeBindService(true, forceStop);
            // With ipcClient null, shutdownEngine and rebindEngine do nothing until bindEngine
            // creates a new manager.
            this.ipcClient = null;
        }
    }

    @Override // android.app.Application, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RemoteCallLogger.verbose("RCApplication", "onConfigurationChanged");
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // Checked before the first log line, so excluded processes stay quiet from the start.
        if (!isMainProcess()) {
            RemoteCallLogger.setEnabled(false);
            Logger.setLevel(Logger.Level.WTF);
        }
        RemoteCallLogger.verbose("RCApplication", "onCreate");
        AnalyticsLogger.getInstance().start(getApplicationContext());
        AppContext.getInstance().setAppContext(this);
        AppInitializer.initialize(this);
        // Assigned only after the analytics, AppContext and AppInitializer calls above.
        appContext = getBaseContext();
        PackageConfig.setPackageName(appContext.getPackageName());
        ApplicationInfo applicationInfo = appContext.getApplicationInfo();
        RsupLog.info("libdir=[%s]", applicationInfo.nativeLibraryDir);
        // A native library directory path containing /arm64 is taken as a 64-bit process, which is
        // only logged.
        if (applicationInfo.nativeLibraryDir.contains("/arm64")) {
            RsupLog.warn("This is 64bit process!!!");
        }
        PackageManager pm = appContext.getPackageManager();
        try {
            // GET_SIGNATURES requests signature data; if the lookup fails, onCreate stops here and the
            // receiver and telephony monitor are not set up.
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            RsupLog.info(packageInfo.packageName + ".v" + String.valueOf(packageInfo.versionCode));
        } catch (Exception e) {
            RsupLog.warn(e.toString());
            return;
        }
        // Compares this app's signing with that of the system uid, 1000; a mismatch is only logged
        // and startup goes on.
        int signResult = pm.checkSignatures(android.os.Process.SYSTEM_UID, android.os.Process.myUid());
        if (signResult != PackageManager.SIGNATURE_MATCH) {
            RsupLog.error("Signature mismatch with uid.1000: %d", signResult);
        }
        registerScreenReceiver();
        try {
            // The monitor gets a Handler on the main looper; if construction throws, the error is
            // logged and getTelephonyMonitor returns null.
            this.telephonyMonitor = new com.raltetix.rs.sysinfo.telephony.TelephonyMonitor(this, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override // android.app.Application, android.content.ComponentCallbacks
    public void onLowMemory() {
        super.onLowMemory();
        RemoteCallLogger.verbose("RCApplication", "onLowMemory");
    }

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
        RemoteCallLogger.verbose("RCApplication", "onTerminate");
    }
}
