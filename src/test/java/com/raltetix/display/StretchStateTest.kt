package com.raltetix.display

import android.graphics.Point
import com.raltetix.commons.capture.vd.CaptureInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StretchStateTest {
    private val display = CaptureInput(displaySize = Point(320, 480))

    @Test
    fun aPendingUpdateOrAFlipTakesTheTurnedSizeAndRateAndNothingElseDoes() {
        // a pending update: the display's size turned by the rotation, the rate as a factor
        val updated = applyStretch(ProjectionState(CaptureInput(), true), display.copy(rotation = 1), 150)
        assertEquals(ProjectionState(display.copy(rotation = 1, size = Point(480, 320), stretchRate = 1.5f), false), updated)

        // a quarter turn with no update pending keeps the state
        assertSame(updated, applyStretch(updated, display.copy(rotation = 2), 150))

        // a flip (1 -> 3) is taken without a pending update
        val flipped = applyStretch(updated, display.copy(rotation = 3), 150)
        assertEquals(ProjectionState(display.copy(rotation = 3, size = Point(480, 320), stretchRate = 1.5f), false), flipped)

        // the same input at the same rate only clears the pending flag
        assertEquals(flipped, applyStretch(flipped.copy(needsUpdate = true), flipped.input, 150))
    }
}
