package com.raltetix.rs.net.ipc.aidl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.raltetix.rs.container.AppContext;
import com.raltetix.rs.net.channel.DataChannel;
import com.raltetix.rs.net.channel.RcpChannel;
import com.raltetix.rs.net.channel.ScreenChannel;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.RemoteCallLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the engine service, which carries the session to the relay: binds it,
 * starts and stops sessions through it, and holds the channels that talk to it.
 */
public class EngineConnectionManager {
    /** Action the engine service is bound with, in this app's package. */
    public static final String ENGINE_ACTION = "com.raltetix.rs.action.ENGINE";
    /** Package of the privileged helper app. */
    public static final String RSPERM_PACKAGE = "com.raltetix.rsperm";

    private static final String tag = "EngineConnectionManager";
    private static EngineConnectionManager instance;

    /** The engine service is bound. */
    public static boolean isConnected = false;
    /** The engine accepted a session. */
    public static boolean ready = false;
    public static boolean isRecordingEnabled = false;
    /** A supporter is linked to the session. */
    public static boolean isLinked = false;
    public static boolean userActionPending = false;
    public static boolean sessionActive = false;

    public final RcpChannel rcpChannel;
    public final RcpChannel processBridge;
    public final DataChannel channel;
    public final ScreenChannel screenChannel;
    public final ProcessInfoCache processInfoCache = new ProcessInfoCache();

    private final Context context;
    private IEngineService engine;
    private ComponentName boundComponent;
    private boolean sessionOption = false;

    /** Latest process list the supporter asked for, one entry a process. */
    public static class ProcessInfoCache {
        public byte[][] processItemsBytes;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RemoteCallLogger.info(tag, "onServiceConnected " + name);
            engine = IEngineService.Stub.asInterface(service);
            boundComponent = name;
            isConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RemoteCallLogger.info(tag, "onServiceDisconnected " + name);
            engine = null;
            isConnected = false;
            ready = false;
        }
    };

    private EngineConnectionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.rcpChannel = new RcpChannel(this);
        this.processBridge = this.rcpChannel;
        this.channel = new DataChannel(this.rcpChannel);
        this.screenChannel = new ScreenChannel(this.context);
    }

    /** A null context takes the application's. */
    public static synchronized EngineConnectionManager getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new EngineConnectionManager(context != null ? context : AppContext.getInstance().getAppContext());
        }
        return instance;
    }

    public static EngineConnectionManager getInstance() {
        return getOrCreateInstance(null);
    }

    public static EngineConnectionManager getInstance(Context context) {
        return getOrCreateInstance(context);
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public IEngineService getEngine() {
        return engine;
    }

    public void bindEngine() {
        RemoteCallLogger.info(tag, "bindEngine");
        Intent intent = new Intent(ENGINE_ACTION).setPackage(context.getPackageName());
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            RemoteCallLogger.error(tag, "engine service not found");
        }
    }

    /** Ends the session (unless already ended) and unbinds; forceStop also clears the instance. */
    public void closeBindService(boolean stopSession, boolean forceStop) {
        if (stopSession) {
            stopConnection(true, forceStop);
        }
        releaseBinding();
        if (forceStop) {
            clearInstance();
        }
    }

    public void releaseBinding() {
        if (!isConnected) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            RemoteCallLogger.warnException(tag, e);
        }
        engine = null;
        isConnected = false;
        ready = false;
    }

    /** The option sent with the screen-lock commands; kept for the next session start. */
    public void setSessionOption(boolean option) {
        sessionOption = option;
    }

    public void sendControlCommand(int value, int code) {
        rcpChannel.sendCommand(value, code);
    }

    /** Starts a session for the connection number; a null number reuses the gate's session. */
    public void startConnect(Context mainContext, String connNo) {
        RemoteCallLogger.info(tag, "startConnect " + connNo);
        if (engine == null) {
            RemoteCallLogger.error(tag, "startConnect: engine not bound");
            return;
        }
        try {
            int result = engine.connect(connNo);
            ready = result == IpcCallback.DEFAULT_VALUE;
            sessionActive = ready;
        } catch (Exception e) {
            RemoteCallLogger.logException(tag, e);
            ready = false;
        }
    }

    public void stopConnection(boolean notifyEngine, boolean force) {
        RemoteCallLogger.info(tag, "stopConnection force=" + force);
        if (notifyEngine) {
            rcpChannel.disconnect();
        }
        channel.close();
        sessionActive = false;
        isLinked = false;
        ready = false;
    }

    /**
     * The engine's report that the supporter's viewer linked to the session or left it. A link
     * starts the session service; the viewer's packets count their sequence from 0 again.
     */
    public void onViewerLinked(boolean linked) {
        RemoteCallLogger.info(tag, "onViewerLinked " + linked);
        isLinked = linked;
        if (linked) {
            ScreenChannel.lastSequence = -1;
            context.startService(new Intent(context, SupportService.class));
        }
    }

    public void reConnectViewer(Context mainContext) {
        stopConnection(true, false);
        startConnect(mainContext, null);
    }

    public String getBoundPackageName() {
        return boundComponent != null ? boundComponent.getPackageName() : null;
    }

    /** Runs a shell command and hands back its output to read. */
    public ParcelFileDescriptor openFileDescriptor(String command) {
        try {
            File out = File.createTempFile("cmd", ".log", context.getCacheDir());
            new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).redirectOutput(out).start().waitFor();
            return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException | InterruptedException e) {
            RemoteCallLogger.logException(tag, e);
            return null;
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        return list != null ? list : new ArrayList<>();
    }

    public List<ActivityManager.RunningAppProcessInfo> getForegroundProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : getRunningProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                list.add(info);
            }
        }
        return list;
    }

    /** Version code of the privileged helper app, 0 when it is not installed. */
    public int getRspermVersion() {
        try {
            return (int) context.getPackageManager().getPackageInfo(RSPERM_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public List<String> getAccounts() {
        List<String> names = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            names.add(account.name);
        }
        return names;
    }
}
