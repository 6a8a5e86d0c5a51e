package com.raltetix.rs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltetix.rs.util.RemoteCallLogger;

/**
 * Screen on/off and battery changes, registered by RCApplication for the life of the app.
 */
public class SystemEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemEventReceiver";

    public static boolean screenOn = true;
    public static int batteryLevel = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screenOn = true;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screenOn = false;
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        RemoteCallLogger.info(TAG, action + " screenOn=" + screenOn + " battery=" + batteryLevel);
    }
}
