package com.raltetix.android.plugin.library.data

/**
 * The plug-in's entry in the update server's update.json: its newest version code and the APK's
 * path on that server.
 */
data class PlugInMeta(val versionCode: Int, val filePath: String)
