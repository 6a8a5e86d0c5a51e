package com.raltetix.commons.capture.vd

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.os.SystemProperties
import android.view.Display
import android.view.Surface
import sizing.SizeRotation

/**
 * Captures the default display on a looper thread of its own: a display is made to draw into an
 * ImageReader of the input's size, each frame is mapped through the output pipeline and handed on.
 * When mapInput gives another input than the display was made for, the display is made again.
 *
 * @param createDisplay make a display of width x height drawing into surface
 * @param removeDisplay release the display createDisplay made
 * @param mapInput the input to capture with, given the display's present one
 * @param onOutput receives each frame, on the capture thread
 */
class CaptureManager(
    private val context: Context,
    private val createDisplay: (width: Int, height: Int, surface: Surface) -> Unit,
    private val removeDisplay: () -> Unit,
    private val mapInput: (CaptureInput) -> CaptureInput,
    private val onOutput: (OutputPipeline.Output) -> Unit
) {
    private var stopListener: EventListener? = null

    private val displayManager by lazy {
        context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * The default display as it is now; the panel's mounting turn comes from ro.sf.hwrotation.
     */
    private fun readInput(): CaptureInput {
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        val real = Point().also { display.getRealSize(it) }
        val rotation = display.rotation
        return CaptureInput(
            displaySize = SizeRotation.rotate(real.x, real.y, rotation),
            rotation = rotation,
            size = real,
            sensorRotation = SystemProperties.getInt("ro.sf.hwrotation", 0) / 90 % 4
        )
    }

    fun start() {
        stopListener = runOnLooperThread { handler ->
            val pipeline = OutputPipeline()
            var input = CaptureInput()
            var reader: ImageReader? = null

            fun close() {
                reader?.let {
                    removeDisplay()
                    it.close()
                }
                reader = null
            }

            fun open(next: CaptureInput) {
                close()
                input = next
                reader = ImageReader.newInstance(next.size.x, next.size.y, PixelFormat.RGBA_8888, 2).apply {
                    setOnImageAvailableListener({ imageReader ->
                        val frame = imageReader.acquireNextImage()?.use { image ->
                            val plane = image.planes[0]
                            val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
                            padded.copyPixelsFromBuffer(plane.buffer)
                            Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
                        } ?: return@setOnImageAvailableListener
                        val mapped = mapInput(readInput())
                        if (mapped != input) {
                            open(mapped)
                        } else {
                            onOutput(pipeline.process(frame, input))
                        }
                    }, handler)
                }
                createDisplay(next.size.x, next.size.y, reader!!.surface)
            }

            onStopCallback = {
                close()
                pipeline.release()
            }
            open(mapInput(readInput()))
        }
    }

    fun stop() {
        stopListener?.onEvent()
        stopListener = null
    }
}
