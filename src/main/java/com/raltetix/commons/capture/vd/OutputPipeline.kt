package com.raltetix.commons.capture.vd

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff

/**
 * Draws each captured frame onto the output bitmap, letterboxed and turned as its input says.
 */
class OutputPipeline {
    /**
     * @param matrix maps the captured frame onto bitmap
     * @param target top-left of the frame in bitmap; targetSize its size before the turn
     * @param info the input the frame was captured with
     */
    data class Output(
        val bitmap: Bitmap,
        val matrix: Matrix,
        val target: Point,
        val targetSize: Point,
        val info: CaptureInput
    ) {
        fun withFrame(bitmap: Bitmap, matrix: Matrix, target: Point, targetSize: Point) =
            copy(bitmap = bitmap, matrix = matrix, target = target, targetSize = targetSize)
    }

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    private var output = Output(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), Matrix(), Point(), Point(), CaptureInput())

    fun process(src: Bitmap, input: CaptureInput): Output {
        val next = reuseOrPlace(output, src, output.info, input).copy(info = input)
        if (next.bitmap !== output.bitmap) output.bitmap.recycle()
        output = next
        Canvas(next.bitmap).apply {
            drawColor(Color.BLACK, PorterDuff.Mode.SRC)
            drawBitmap(src, next.matrix, paint)
        }
        return next
    }

    fun release() {
        output.bitmap.recycle()
    }
}
