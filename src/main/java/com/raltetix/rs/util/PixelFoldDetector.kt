package com.raltetix.rs.util

import android.os.Build

/**
 * Reports whether the device model name contains "Pixel Fold", matched case-sensitively.
 */
object PixelFoldDetector {
    fun isPixelFold(): Boolean {
        return Build.MODEL.contains("Pixel Fold")
    }
}
