/*
 * Checks device state through Android system services: whether a package appears among the
 * installed packages, and whether this app's RsAccessibilityService is currently enabled.
 */
package app.context

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.view.accessibility.AccessibilityManager
import com.raltetix.android.plugin.assistant.RsAccessibilityService

fun Context.isPackageInstalled(packageName: String): Boolean {
    // MATCH_ALL includes every installed package; names must match exactly, and no match gives
    // false.
    return packageManager.getInstalledPackages(PackageManager.MATCH_ALL).any { packageInfo ->
        packageInfo.packageName == packageName
    }
}

fun Context.isAccessibilityServiceEnabled(): Boolean {
    val accessibilityManager =
        (getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager)
    val componentName =
        RsAccessibilityService::class.qualifiedName?.let { ComponentName(this.packageName, it).flattenToShortString() }
    val accessibilityServiceInfos = accessibilityManager.getEnabledAccessibilityServiceList(
        AccessibilityServiceInfo.FEEDBACK_ALL_MASK
    )
    val enabledAccessibilityService =
        accessibilityServiceInfos.firstOrNull { info -> info.id == componentName }

    // The global accessibility switch and this service must both be on.
    return accessibilityManager.isEnabled && enabledAccessibilityService != null

}
