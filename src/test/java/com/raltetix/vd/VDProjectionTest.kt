package com.raltetix.vd

import android.graphics.Color
import com.raltetix.rsperm.ICaptureService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemProperties
import rsperm.RspermService

/**
 * The helper's screen is 320 x 480, grey with a red top-left quarter; frames come out in a
 * 320 x 320 square with the screen scaled to 213 x 320 in its middle.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
class VDProjectionTest {
    private fun captureOneFrame(): RspermService.Frame {
        RspermService.frames.clear()
        val binder = Robolectric.buildService(RspermService::class.java).create().get().onBind(null)
        val projection = VDProjection(RuntimeEnvironment.getApplication()).apply {
            service = ICaptureService.Stub.asInterface(binder)
            stretchRate = 75
        }
        projection.start()
        try {
            val deadline = System.currentTimeMillis() + 30_000
            // frames from projections of earlier tests still winding down carry another rate
            while (RspermService.frames.none { it.stretchRate == 75 } && System.currentTimeMillis() < deadline) Thread.sleep(20)
            return RspermService.frames.first { it.stretchRate == 75 }
        } finally {
            projection.finish()
            Thread.sleep(200)
        }
    }

    private fun colors(frame: RspermService.Frame, vararg points: Pair<Int, Int>) =
        points.map { (x, y) -> frame.bitmap.getPixel(x, y) }

    @Test
    fun aCapturedFrameIsLetterboxedIntoASquareAndEncodedByTheHelper() {
        val frame = captureOneFrame()

        assertEquals(320, frame.bitmap.width)
        assertEquals(320, frame.bitmap.height)
        assertEquals(75, frame.stretchRate)
        assertEquals(0, frame.rotation)
        assertEquals(
            listOf(Color.RED, Color.GRAY, Color.BLACK, Color.BLACK),
            colors(frame, 60 to 10, 200 to 300, 20 to 100, 300 to 100)
        )
    }

    @Test
    fun aPanelMountedAQuarterTurnOffGivesFramesTurnedUpright() {
        ShadowSystemProperties.override("ro.sf.hwrotation", "90")
        val frame = captureOneFrame()

        // the screen's top-left corner is now top-right, and the bars are above and below
        assertEquals(
            listOf(Color.RED, Color.GRAY, Color.BLACK, Color.BLACK),
            colors(frame, 300 to 60, 20 to 200, 160 to 20, 160 to 300)
        )
    }
}
