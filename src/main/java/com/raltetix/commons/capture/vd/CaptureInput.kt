package com.raltetix.commons.capture.vd

import android.graphics.Point

/**
 * What a capture is made from; a change of any value re-creates the display.
 * Rotations are quarter turns (Surface.ROTATION_0..ROTATION_270 = 0..3).
 */
data class CaptureInput(
    /** display size in its natural orientation */
    val displaySize: Point = Point(),
    /** rotation of the display */
    val rotation: Int = 0,
    /** size of a frame: displaySize turned by rotation */
    val size: Point = Point(),
    /** scale the frame is encoded at, 1f = 100 % */
    val stretchRate: Float = 1f,
    /** turn of the recorded frames against the display */
    val displayRotation: Int = 0,
    /** turn of the panel against the display (ro.sf.hwrotation) */
    val sensorRotation: Int = 0,
    val mirrored: Boolean = false
)
