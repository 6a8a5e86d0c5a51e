/*
 * Keeps a capture output or rebuilds it with a target area inside a square whose side is the
 * source bitmap's shorter edge. Rockchip devices fill the whole square, and others get a centred
 * letterbox that keeps the aspect ratio. The resulting bitmap and matrix are attached through
 * withFrame.
 */
package com.raltetix.commons.capture.vd

import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import kotlin.math.max

internal fun reuseOrPlace(
    output: OutputPipeline.Output,
    src: Bitmap,
    input: CaptureInput, nextInput: CaptureInput
): OutputPipeline.Output {
    // A recycled bitmap forces a rebuild even when the input is unchanged.
    return if (input == nextInput && !output.bitmap.isRecycled) {
        output
    }else{
        output.placeOnOutput(nextInput, src)
    }
}


private fun OutputPipeline.Output.placeOnOutput(input: CaptureInput, bitmap: Bitmap): OutputPipeline.Output {
    // For a 1920x1080 bitmap the side is 1080.
    val letterBoxSize = Math.min(bitmap.width, bitmap.height)
    val (targetPosition, targetSize) = if (isRockchip()) {
        fullSquareRect(letterBoxSize)
    } else {
        computeLetterbox(letterBoxSize, input)
    }
    val (newBitmap, mat) = OutputBitmapFactory.create(targetPosition, targetSize, input.size, input.rotationDegrees(), input.mirrored)
    "${Thread.currentThread().name}::update bitmap position: $targetPosition, size: $targetSize, mat : ${mat.toShortString()}".let(::println)
    return withFrame(newBitmap, mat, target = targetPosition, targetSize = targetSize)
}

// 긴 변이 sideLength보다 크면 비율을 유지하며 축소하고, 정사각형 영역 가운데에 배치
private fun computeLetterbox(sideLength: Int, input: CaptureInput
): Pair<Point, Point> {
    // Input 1920x1080 with side 1080 scales by 0.5625 to 1080x607 and sits at (0, 236); inputs
    // that already fit keep their size.
    val longSide = max(input.size.x, input.size.y)
    val targetSize =
        if (longSide > sideLength) {
            Point(
                (input.size.x * (sideLength.toFloat() / longSide)).toInt(),
                (input.size.y * (sideLength.toFloat() / longSide)).toInt()
            )
        } else {
            input.size
        }
    val targetPosition = Point((sideLength - targetSize.x) / 2, (sideLength - targetSize.y) / 2)
    return Pair(targetPosition, targetSize)
}
private fun isRockchip() = Build.MANUFACTURER == "rockchip" || Build.BRAND == "rockchip"
private fun fullSquareRect(sideLength: Int) = Pair(Point(0, 0), Point(sideLength, sideLength))

// 회전 값(90도 단위)의 합을 각도로 변환
private fun CaptureInput.rotationDegrees(): Float =
    ((displayRotation + sensorRotation) % 4).let { it * 90f }
