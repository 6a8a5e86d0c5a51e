/*
 * Wraps a TouchData's position, time and duration, together with a given accessibility stroke,
 * into a GestureStroke.
 */
package com.raltetix.android.plugin.assistant.control

import android.accessibilityservice.GestureDescription
import com.raltetix.android.plugin.common.TouchData

fun TouchData.toGestureStroke(stroke: GestureDescription.StrokeDescription): GestureStroke = GestureStroke(x, y, time, duration, stroke)
