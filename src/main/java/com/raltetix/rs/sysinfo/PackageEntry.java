package com.raltetix.rs.sysinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;

/**
 * Wraps one ApplicationInfo. Two entries are equal when their package names match, whatever else
 * differs.
 */
public final class PackageEntry {

    private final ApplicationInfo appInfo;

    private static final int ICON_WIDTH = 30;
    private static final int ICON_HEIGHT = 30;

    PackageEntry(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    static String loadLabel(PackageManager packageManager, ApplicationInfo appInfo) {
        CharSequence label = appInfo.loadLabel(packageManager);
        return label != null ? label.toString() : appInfo.packageName;
    }

    /**
     * Always returns a new bitmap the caller owns, never the drawable's own bitmap, because
     * listApps recycles the result after use.
     */
    private Bitmap drawToBitmap(Drawable d, int width, int height) {
        if (d instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if (bm.getWidth() == width && bm.getHeight() == height) {
                // Copies even at the exact size, so recycling the result leaves the drawable's
                // shared bitmap intact.
                return bm.copy(bm.getConfig(), false);
            }
            return Bitmap.createScaledBitmap(bm, width, height, false);
        }
        // Drawables that are not bitmap drawables are rendered into a fresh ARGB_8888 bitmap of
        // the requested size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    static boolean hasSystemFlag(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns a 30x30 bitmap, or null if decoding or scaling runs out of memory.
     */
    Bitmap loadIcon(PackageManager packageManager) {
        try {
            Drawable iconDrawable = appInfo.loadIcon(packageManager);
            return drawToBitmap(iconDrawable, ICON_WIDTH, ICON_HEIGHT);
        } catch (OutOfMemoryError e) {
            Logger.warn("OOM when loading : " + e.getMessage());
        }
        return null;
    }

    ApplicationInfo getAppInfo() {
        return appInfo;
    }

    String getLabel(PackageManager packageManager) {
        return loadLabel(packageManager, appInfo);
    }

    String getPackageName() {
        return appInfo.packageName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PackageEntry && appInfo.packageName.equals(((PackageEntry) obj).appInfo.packageName);
    }

    @Override
    public int hashCode() {
        return appInfo.packageName.hashCode();
    }

    Uri getPackageUri() {
        return Uri.parse("package:" + appInfo.packageName);
    }

    String getVersionName(PackageManager packageManager) {
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            // An empty version name falls back to the version code, e.g. "42".
            return TextUtils.isEmpty(pInfo.versionName) ? String.valueOf(pInfo.versionCode) : pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Returns null, so a row built from this shows the text "null" in the version field.
            Logger.warn("Cannot find a PackageInfo :: pkgName = " + appInfo.packageName + ", msg = " + ex.getMessage());
            return null;
        }
    }

    /**
     * User apps can be uninstalled. System apps count only when an update is installed over them,
     * which can be removed.
     */
    boolean isUninstallable() {
        return !isSystemApp() || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    boolean isSystemApp() {
        return hasSystemFlag(appInfo);
    }
}
