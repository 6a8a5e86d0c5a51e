package com.raltetix.rs.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the session: the gate's tag-text replies (&lt;NAME&gt;value&lt;/NAME&gt;, sections holding
 * fields), session ids and times, and the application holders AppInitializer sets.
 */
public class NetUtil {
    public static Application application;
    public static Context context;
    /** What the telephony readers return when they have no value. */
    public static final String FALLBACK_VALUE = "EMPTY";

    /** Hidden strings are used as they are written. */
    public static String decode(String value) {
        return value;
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Removes what the session left on screen. */
    public static void cleanup(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /** Ends the component that cannot go on. */
    public static void terminate(Context context) {
        cleanup(context);
        if (context instanceof Service) {
            ((Service) context).stopSelf();
        } else if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String makeSessionId(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    public static void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    public static boolean isLargeScreen(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void logTitleRes(int resId) {
        Log.i("NetUtil", "title: " + context.getString(resId));
    }

    public static String getVersionName(Context context) {
        return AppUtil.getVersionName(context);
    }

    /** The digits of the text, e.g. "1024 MB" gives "1024". */
    public static String parseDigits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Position just after &lt;NAME&gt; at or after from, or -1 when it is missing. */
    public static int findTag(String text, String name, int from) {
        if (text == null) {
            return -1;
        }
        int at = text.indexOf("<" + name + ">", from);
        return at < 0 ? -1 : at + name.length() + 2;
    }

    /** Value of the field NAME at or after from; "" when it is missing. */
    public static String getString(String text, String name, int from) {
        int start = findTag(text, name, from);
        if (start < 0) {
            return "";
        }
        int end = text.indexOf("</" + name + ">", start);
        return end < 0 ? "" : text.substring(start, end).trim();
    }

    /** Number in the field NAME at or after from; 0 when it is missing or no number. */
    public static int getInt(String text, String name, int from) {
        try {
            return Integer.parseInt(getString(text, name, from));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int readInt(String text, String name) {
        return getInt(text, name, 0);
    }

    /** One field as the replies write it, ending the line. */
    public static String formatLine(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">\n";
    }
}
