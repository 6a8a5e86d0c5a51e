package com.raltetix.rs.function;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;
import state.AppState;

import java.util.List;

/**
 * Polls the foreground app every 100 ms and starts SupportService when a locked package comes to
 * the front.
 */
public class ApplicationLock
{
  private static final String tag = "ApplicationLock";
  private volatile boolean stopped;
  private ActivityManager activityManager;
  private Context context;
  /**
   * Static and shared by all instances; the constructor and stop() both reset it.
   */
  private static long counter;
  public Handler handler = new Handler();
  public static String foregroundPackage = "";
  public static String currentPackage;
  public static String galleryPackage;
  public static String lockInfo = "";

  private String[] lockedApps;

  public ApplicationLock(Context context)
  {
    this.context = context;
    activityManager = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
    counter = 0L;
  }

  private void startSupportService()
  {
    if ((stopped) || (AppState.suppressAppLock)) {
      return;
    }
    try {
      Intent intent = new Intent(context, SupportService.class);
      intent.putExtra("type", "applock:" + currentPackage);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startService(intent);
      sendLockMessage();
    } catch (Exception e) {
      RemoteCallLogger.error("ApplicationLock", "AgentService catched");
    }
  }

  private void startMonitorThread() {
    new Thread() {
      public void run() {
        while (!stopped) {
          try {
            Thread.sleep(100L);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          try {
            ApplicationLock.this.checkTopApp();
          } catch (Exception e) {
            RemoteCallLogger.errorException("ApplicationLock", e);
          }
          try {
            ApplicationLock.this.runPeriodicCleanup();
          } catch (Exception e) {
            RemoteCallLogger.warnException("ApplicationLock", e);
          }
          ApplicationLock.counter += 1L;
        }
      }
    }
    .start();
  }

  private boolean isMyFilesCooliris()
  {
    // Switching between these two packages in either direction is never treated as a locked-app
    // launch.
    return ((foregroundPackage.equals("com.sec.android.app.myfiles")) && (currentPackage.equals("com.cooliris.media"))) || ((currentPackage.equals("com.sec.android.app.myfiles")) && (foregroundPackage.equals("com.cooliris.media")));
  }

  private boolean isOwnOrPreviousApp(String pkgName)
  {
    if (pkgName.equals("com.android.mms")) {
    }
    // The argument is not used; the result depends only on the static package fields.
    return (currentPackage.equals(foregroundPackage)) || (currentPackage.equals(context.getPackageName()));
  }

  private void checkTopApp()
  {
    try
    {
      if ((activityManager != null) && (context != null))
      {
        List list = EngineConnectionManager.getOrCreateInstance(null).getForegroundProcesses();
        // Only the first package of the first foreground process is checked; an empty list throws
        // and the exception is logged.
        currentPackage = ((ActivityManager.RunningAppProcessInfo)list.get(0)).pkgList[0];

        // Returning here skips the update of foregroundPackage, which keeps its earlier value.
        if (isOwnOrPreviousApp(currentPackage))
        {
          return;
        }

        lockInfo = "";
        int index = 0;

        // Matching is by substring, so a locked entry matches any package name that contains it. A
        // null lockedApps throws NullPointerException, which is logged at info level.
        while ((index < lockedApps.length) && (!isMyFilesCooliris()))
        {
          if (currentPackage.contains(lockedApps[index]))
          {
            galleryPackage = currentPackage;
            // Gallery packages are delayed by one second before SupportService starts.
            if (galleryPackage.contains("gallery"))
              postStartSupportService();
            else {
              startSupportService();
            }
            break;
          }
          index++;
        }
      }

      // Recording the package here means a locked app triggers once per switch to it, not on every
      // poll.
      foregroundPackage = currentPackage;
    } catch (NullPointerException e) {
      RemoteCallLogger.info("ApplicationLock", Log.getStackTraceString(e));
    } catch (Exception e) {
      RemoteCallLogger.error("ApplicationLock", Log.getStackTraceString(e));
    }
  }

  private void runPeriodicCleanup()
  {
    // Runs about every 10 s, that is 100 polls of 100 ms each plus work time, and is skipped on
    // the first pass.
    if ((counter != 0L) && (counter % 100L == 0L))
      AppUtil.runPeriodicTask();
  }

  public static void reset()
  {
    foregroundPackage = "";
    lockInfo = "";
  }

  private void postStartSupportService() {
    handler.postDelayed(new Runnable() {
      public void run() {
        ApplicationLock.this.startSupportService();
      }
    }
    , 1000L);
  }

  private void sendLockMessage() {
    RemoteCallLogger.info("ApplicationLock", "sendAppLockMsg");
    if ((EngineConnectionManager.getOrCreateInstance(null) != null) && (EngineConnectionManager.getOrCreateInstance(null).rcpChannel != null))
    {
      EngineConnectionManager.getOrCreateInstance(null).rcpChannel.sendCommand(231, 180);
    }
  }

  public static void setLockInfo(String info) {
    lockInfo = info;
  }

  public void setLockedApps(String[] apps) {
    lockedApps = apps;
    for (int i = 0; i < apps.length; i++)
      RemoteCallLogger.info("ApplicationLock", apps[i]);
  }

  public void start()
  {
    startMonitorThread();
  }

  public void stop() {
    // The loop exits only after its current sleep ends, and a delayed start is also dropped by the
    // check in startSupportService.
    stopped = true;
    counter = 0L;
  }
}
