package com.raltetix.vd

import android.content.Context
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.view.Display
import android.view.Surface
import com.raltetix.commons.capture.vd.CaptureInput
import com.raltetix.commons.capture.vd.CaptureManager
import com.raltetix.commons.capture.vd.OutputPipeline.Output
import com.raltetix.display.ProjectionState
import com.raltetix.display.applyStretch
import com.raltetix.rs.util.AppUtil
import com.raltetix.rsperm.ICaptureService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

class VDProjection(val context: Context) {
    val VIRTUAL_DISPLAY_FLAG_PROTECTED = 0 or
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
    var service: ICaptureService? = null
    var stretchRate = 0
    var vdFlag = 0 or
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR
    var mediaProjection: MediaProjection? = null

    private var virtualDisplay: VirtualDisplay? = null
    private val name = "RsupVD"
    private val displayManager by lazy {
        context.applicationContext.getSystemService(
            Context.DISPLAY_SERVICE
        ) as DisplayManager
    }
    private val manager = CaptureManager(context.applicationContext,
        this::createVirtualDisplay,
        this::removeDisplay,
        this::mapInput,
        this::onReadDisplay)
    private var threadAlive: Boolean = false
    private var state = ProjectionState(CaptureInput(), true)

    private var screenScopeJob: Job? = null

    @Volatile
    var outputBitmap: Bitmap? = null
    var outputRotation = 0
    var outputStretchRate = 0

    // Hands the latest captured frame to the service every 500 ms while running.
    private fun startTwoFrameUpdate() {
        val screenHandler = CoroutineExceptionHandler { _, t ->
            Logger.warn("Screen Capture Exception ${t.message}")
        }
        screenScopeJob = CoroutineScope(Dispatchers.Default + screenHandler).launch(Dispatchers.Default) {
            while (threadAlive) {
                if (outputBitmap == null) continue
                // Taking the frame clears it, so each frame is sent at most once, and one stored
                // while this one is encoded waits for the next pass.
                val frame = synchronized(this@VDProjection) {
                    Triple(outputBitmap, outputStretchRate, outputRotation).also { outputBitmap = null }
                }
                service?.encodeBitmap(frame.first, frame.second, frame.third)
                delay(500)
            }
        }
    }

    @Synchronized
    private fun copyOutputBitmap(bitmap: Bitmap, stretchRate: Int, rotation: Int) {
        // The rate and rotation change with the frame, under the lock the send loop takes them with.
        outputRotation = rotation
        outputStretchRate = stretchRate
        // Keeps an immutable copy, so later frames written into the source bitmap do not change
        // what gets encoded. A null config leaves no pending frame.
        outputBitmap = bitmap.config?.let { config -> bitmap.copy(config, false) }
    }

    private suspend fun awaitScreenJob() {
        screenScopeJob?.join()
    }

    private fun isValidBitmap(bitmap: Bitmap) = bitmap.width > 10 && bitmap.height > 10

    private fun createVirtualDisplay(width: Int, height: Int, surface: Surface) {
        val densityDpi = context.resources.displayMetrics.densityDpi
        // Set before creation, so it stays true even if creating the display fails.
        isRunningVD = true
        if (AppUtil.isVirtualDisplayMode()) {
            runCatching {
                mediaProjection?.run {
                    // Registered before createVirtualDisplay because recent Android versions throw
                    // IllegalStateException when a projection has no callback registered.
                    registerCallback(object : MediaProjection.Callback() {}, null)
                    createVirtualDisplay(name, width, height, densityDpi, vdFlag, surface, null, null)
                }
            }
                .onFailure { it.printStackTrace() }
                .getOrNull().also {
                    // On failure this stores null, so removeDisplay has nothing to release.
                    virtualDisplay = it
                }
        } else {
            service?.startRecording(name, width, height, densityDpi, surface, vdFlag)
        }
        log("start")
    }

    private fun mapInput(input: CaptureInput): CaptureInput {
        val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
        state = applyStretch(state, input.copy(rotation = display.rotation), stretchRate)
        return state.input
    }

    private fun onReadDisplay(output: Output) {
        // Converts the fraction to a whole percent, truncating: 0.756 -> 75.
        val stretchRate = (output.info.stretchRate * 100).toInt()
        // Sums two quarter-turn indices and wraps them into 0..3, e.g. 3 + 2 = 5 -> 1.
        val rotation = (output.info.rotation + output.info.displayRotation) % 4
        runCatching {
            val bitmap = output.bitmap
            // Frames 10 px or smaller on a side are dropped, and the previous pending frame is
            // kept.
            if (isValidBitmap(bitmap)) copyOutputBitmap(bitmap, stretchRate, rotation)
        }.onFailure {
            Logger.error(it)
            // A frame that cannot be read stops the whole capture instead of skipping that frame.
            manager.stop()
        }
    }

    private fun removeDisplay() {
        isRunningVD = false
        if (AppUtil.isVirtualDisplayMode()) {
            virtualDisplay?.release()
            virtualDisplay = null
        } else {
            service?.startRecording(name, 0, 0, 0, null, 0)
        }
        log("finished")
    }

    private fun log(msg: String) {
        Logger.debug("VDProjection : $msg")
    }

    fun start() {
        Logger.debug("start")
        // Set before the running check, so a repeated start still requests a size update without
        // restarting capture.
        state = state.copy(needsUpdate = true)
        // Prevents a second manager start and a second send loop.
        if (threadAlive) return
        manager.start()
        threadAlive = true
        startTwoFrameUpdate()
    }

    fun finish() {
        Logger.debug("finish")
        threadAlive = false
        // The join runs in a separate coroutine, so finish returns without waiting for the loop to
        // end.
        CoroutineScope(Dispatchers.Default).launch {
            awaitScreenJob()
        }
        manager.stop()
    }

    companion object {
        @JvmStatic
        @Volatile
        var isRunningVD = false
            private set
    }
}
