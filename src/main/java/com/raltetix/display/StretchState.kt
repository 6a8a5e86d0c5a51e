/*
 * Builds the next projection state from a capture input and a percent stretch rate. The stored
 * input is rebuilt only when an update is pending or the rotation changes by exactly two.
 */
package com.raltetix.display

import com.raltetix.commons.capture.vd.CaptureInput
import sizing.SizeRotation
import kotlin.math.abs

fun applyStretch(previousState: ProjectionState, input: CaptureInput, stretchRate: Int): ProjectionState {
    val currentInput = previousState.input
    // The percent rate is turned into a scale factor, so 150 becomes 1.5f.
    val inputStretchRate = stretchRate.toScale()

    val needApply = inputStretchRate == currentInput.stretchRate
    // True only for rotation pairs exactly two apart, such as 1 and 3; 0 and 3 gives false.
    val changeOrientation = abs(currentInput.rotation - input.rotation) == 2
    var state = previousState
    if(previousState.needsUpdate || changeOrientation) {
        // When the input and scale already match, the state is kept and only its pending flag is
        // cleared.
        state = if(currentInput == input && needApply) {
            previousState.copy(needsUpdate = false)
        } else {
            // 동일하지 않은 input 설정
            val currentSize = SizeRotation.rotate(input.displaySize.x, input.displaySize.y, input.rotation)
            previousState.copy(input.copy(stretchRate = inputStretchRate, size = currentSize), false)
        }
    }

    return state
}

private fun Int.toScale(): Float {
    return (this / 100f)
}
