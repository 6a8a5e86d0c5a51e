package com.raltetix.android.plugin.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One touch point: screen position, start time and duration in milliseconds.
 */
@Parcelize
data class TouchData(val x: Float, val y: Float, val time: Long, val duration: Long): Parcelable
