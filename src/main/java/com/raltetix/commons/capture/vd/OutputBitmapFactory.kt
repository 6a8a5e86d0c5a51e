package com.raltetix.commons.capture.vd

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import com.raltetix.commons.capture.vd.MatrixTransforms.scaleAboutCenter
import com.raltetix.commons.capture.vd.MatrixTransforms.toNormalizedDevice
import com.raltetix.commons.capture.vd.MatrixTransforms.transform
import kotlin.math.max

internal object OutputBitmapFactory {
    /**
     * A square bitmap holding the frame at targetPosition, and the matrix that puts a frame of
     * inputSize there turned by degrees (and mirrored). A quarter turn swaps the frame's sides, so
     * its place in the square is swapped as well.
     */
    fun create(targetPosition: Point, targetSize: Point, inputSize: Point,
               degrees: Float, mirrored: Boolean): Pair<Bitmap, Matrix> {
        val side = max(targetPosition.x * 2 + targetSize.x, targetPosition.y * 2 + targetSize.y)
        val quarter = (degrees / 90).toInt() % 2 == 1
        val size = if (quarter) Point(targetSize.y, targetSize.x) else targetSize
        val position = if (quarter) Point(targetPosition.y, targetPosition.x) else targetPosition
        val matrix = Matrix()
            .toNormalizedDevice(inputSize.x, inputSize.y)
            .transform(sx = if (mirrored) -1f else 1f, degrees = degrees)
            .scaleAboutCenter(size.x, size.y)
            .transform(tx = position.x.toFloat(), ty = position.y.toFloat())
        return Pair(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888), matrix)
    }
}
