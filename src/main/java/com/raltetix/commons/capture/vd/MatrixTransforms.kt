/*
 * Extension helpers that append post-operations to an android.graphics.Matrix and return the same
 * matrix, so calls chain and take effect in call order.
 */
package com.raltetix.commons.capture.vd

import android.graphics.Matrix

object MatrixTransforms {
    fun Matrix.translateNegative(centerLeft: Int, centerTop: Int): Matrix {
        postTranslate(centerLeft * -1f, centerTop * -1f)
        return this
    }

    fun Matrix.scaleAboutCenter(screenWidth: Int, screenHeight: Int): Matrix {
        val x = screenWidth / 2f
        val y = screenHeight / 2f // -> centerY
        // 정규화 좌표(-1..1)를 화면 좌표(0..width, 0..height)로 변환
        postScale(x, y)
        // Scaling before translating maps -1 to 0 and 1 to the full size, e.g. width 1080 sends x
        // 0 to 540.
        postTranslate(x, y)
        return this
    }


    fun Matrix.toNormalizedDevice(originalWidth: Int, originalHeight: Int): Matrix {
        // With width 100, x 50 becomes 1, then 0 after the shift.
        this.postScale(2 / originalWidth.toFloat(), 2 / originalHeight.toFloat())
        this.postTranslate(-1f, -1f)
        return this
    }

    fun Matrix.transform(sx: Float = 1f, sy: Float = 1f,
                    degrees: Float = 0f, tx: Float = 0f, ty: Float = 0f): Matrix {
        // Scale, rotate about the origin, then translate; another order gives a different matrix.
        this.postScale(sx, sy)
        this.postRotate(degrees)
        this.postTranslate(tx, ty)
        return this
    }


}
