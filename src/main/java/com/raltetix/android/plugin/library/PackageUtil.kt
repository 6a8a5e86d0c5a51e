/*
 * Queries the package manager and Google Play services about apps on the device: the assistant
 * plugin's version code, another package's requested permissions, whether Play services are usable
 * and whether a package is installed. Each package query uses the PackageInfoFlags API on Android
 * 13 (TIRAMISU) and later, and the int-flag form before that.
 */
package com.raltetix.android.plugin.library

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PackageUtil {

    @Suppress("SameParameterValue")
    private fun getPackageInfo(context: Context, packageName: String, flag: Int): PackageInfo? {
        val manager = context.packageManager
        // Any failure, such as a package that is not installed, becomes null instead of an
        // exception.
        return runCatching {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                manager.getPackageInfo(packageName, flag)
            } else {
                manager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flag.toLong()))
            }
        }.getOrNull()
    }

    fun fetchAssistantVersion(context: Context): Int {
        // 0 stands for not installed or unreadable, so it cannot be told apart from a real version
        // code of 0.
        return getPackageInfo(context, AccessibilityBinder.PLUGIN_PACKAGE_NAME, PackageManager.MATCH_ALL)?.versionCode
            ?: 0
    }

    fun getDeclaredPermissionList(context: Context, packageName: String): List<String> {
        // requestedPermissions is null when the app requests none, which ends up as an empty list.
        return getPackageInfo(context, packageName, PackageManager.GET_PERMISSIONS)
            ?.requestedPermissions
            ?.toList().orEmpty()
    }

    // SUCCESS means Google Play services are available.
    fun hasPlayStore(context: Context) = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val packages = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getInstalledPackages(PackageManager.MATCH_ALL)
        } else {
            context.packageManager
                .getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.MATCH_ALL.toLong()))
        }
        // Linear scan over every installed package; unlike getPackageInfo, errors here are not
        // caught.
        return packages.any { it.packageName == packageName }
    }
}
