package com.raltetix.control.util

import android.content.Context

/**
 * Settings apps are signed with the platform key, so the one found on the device gives the system
 * signature.
 */
object SettingsPackages {
    private val packages = arrayOf("com.android.settings", "com.samsung.android.settings", "android")

    /**
     * The first listed package installed on this device; "android" (the framework itself) when
     * none of the others is.
     */
    fun getExistOne(context: Context): String {
        return packages.firstOrNull { name ->
            runCatching { context.packageManager.getPackageInfo(name, 0) }.isSuccess
        } ?: packages.last()
    }
}
