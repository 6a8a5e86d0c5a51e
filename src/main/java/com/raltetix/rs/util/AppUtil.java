package com.raltetix.rs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Static helpers and context holders of the app. AppInitializer sets context at start; the screen in
 * front sets activity and mainContext.
 */
public class AppUtil {
    public static Context context;
    public static Activity activity;
    public static Context mainContext;

    /** Capture of app icons for the supporter's process list. */
    public static boolean iconCaptureEnabled = true;
    /** Screen capture through a virtual display instead of the privileged helper. */
    public static boolean virtualDisplayMode = false;

    /** Hidden strings are used as they are written. */
    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return decode(value);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The assistant plug-in is needed where the app cannot inject input itself. */
    public static boolean isAssistantRequired() {
        return !isPrivileged(context);
    }

    /** Closes the notification shade and system dialogs so the app's screen is seen. */
    public static void refresh() {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (SecurityException e) {
            // Not allowed to apps from Android 12 on.
        }
    }

    public static void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Periodic clean-up while the app lock polls. */
    public static void runPeriodicTask() {
        System.gc();
    }

    /** A system or platform-signed app. */
    public static boolean isPrivileged(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** Whether the app can run root commands itself. */
    public static boolean isAvailable(Context context) {
        return isPrivileged(context) || RootChecker.isRooted();
    }

    public static boolean isIconCaptureEnabled() {
        return iconCaptureEnabled;
    }

    public static boolean isVirtualDisplayMode() {
        return virtualDisplayMode;
    }

    /** Opens the page in the browser; an address without a scheme gets http://. */
    public static void openUrl(Context context, String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Scheme of the gate, from the same "setting" preference GateInfo.loadSettings reads. */
    public static String getScheme() {
        boolean ssl = context.getSharedPreferences("setting", 0).getBoolean("ssl", true);
        return ssl ? "https://" : "http://";
    }

    private static NetworkCapabilities getCapabilities() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return null;
        }
        return cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        return isNetworkConnected() && isWifiNetwork();
    }

    public static boolean isWifiNetwork() {
        NetworkCapabilities caps = getCapabilities();
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Mobile data through the carrier the app is made for (MCC/MNC 440-10). */
    public static boolean isNttNetwork() {
        NetworkCapabilities caps = getCapabilities();
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "44010".equals(tm.getNetworkOperator());
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /** The URL with a trailing "/". */
    public static String normalizeUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    public static int parseIntField(String text, String name) {
        return NetUtil.readInt(text, name);
    }

    public static String parseStringField(String text, String name, int from) {
        return NetUtil.getString(text, name, from);
    }

    /** Clears the stored reconnect data after a reconnect failed, so the next connect starts anew. */
    public static void resetConnection(Context context) {
        context.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
