package com.raltetix.android.plugin.assistant.control

import android.accessibilityservice.GestureDescription

/**
 * A touch point with the stroke that draws it.
 */
data class GestureStroke(
    val x: Float,
    val y: Float,
    val time: Long,
    val duration: Long,
    val stroke: GestureDescription.StrokeDescription
)
