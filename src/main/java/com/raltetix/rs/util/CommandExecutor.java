package com.raltetix.rs.util;

import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;

import com.raltetix.rs.container.AppContext;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import logging.Logger;

public class CommandExecutor {
    public interface LineListener {
        void onLine(String line);
    }

    public static void execute(String command, LineListener listener) {
        executeCommand(command, listener, false);
    }

    public static void executeAsRoot(String command, LineListener listener) {
        executeCommand(command, listener, true);
    }

    private static void executeCommand(String command, LineListener listener, boolean isRoot) {
        Process process = null;
        BufferedReader reader = null;
        try {
            if (isRoot && !AppUtil.isAvailable(AppContext.getInstance().getAppContext())) {
                String packageName= EngineConnectionManager.getInstance().getBoundPackageName();
                EngineConnectionManager.getInstance().openFileDescriptor(AppUtil.decode("L3N5c3RlbS9iaW4vcm0gL2RhdGEvZGF0YS8=")+packageName+AppUtil.decode("L3RlbXAubG9n"));
                ParcelFileDescriptor fileDescriptor=null;
                String redirectedCommand=command+AppUtil.decode("ID4gL2RhdGEvZGF0YS8=")+packageName+AppUtil.decode("L3RlbXAubG9n");
                fileDescriptor = EngineConnectionManager.getInstance().openFileDescriptor(redirectedCommand);
                AutoCloseInputStream inputStream = new AutoCloseInputStream(fileDescriptor);
                reader = new BufferedReader(new InputStreamReader(inputStream));
            } else {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }
            String line;
            while (null != (line = reader.readLine())) {
                listener.onLine(line);
            }
        } catch (Exception e) {
            Logger.error("Failed to execute command :: " + e.getMessage());
            Logger.exception(e);
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (null != process) {
                process.destroy();
            }
        }
    }

    private CommandExecutor() {

    }

}
