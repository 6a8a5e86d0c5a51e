package com.raltetix.android.plugin.assistant.control

import android.accessibilityservice.GestureDescription
import android.graphics.Path
import com.raltetix.android.plugin.common.TouchData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GestureStrokeTest {

    @Test
    fun aTouchBecomesAGestureStroke() {
        val touch = TouchData(120f, 340f, 15L, 50L)
        val stroke = GestureDescription.StrokeDescription(Path().apply { moveTo(touch.x, touch.y) }, touch.time, touch.duration)

        val gesture = touch.toGestureStroke(stroke)

        assertEquals(GestureStroke(120f, 340f, 15L, 50L, stroke), gesture)
        assertSame(stroke, gesture.stroke)
        assertEquals(50L, gesture.stroke.duration)
    }
}
