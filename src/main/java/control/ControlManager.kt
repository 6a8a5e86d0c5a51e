package control

import android.content.Context
import com.raltetix.commons.input.RemoteInputDispatcher
import com.raltetix.control.Controllable
import com.raltetix.control.RspermControllable
import com.raltetix.control.initializeFlow
import com.raltetix.rs.motion.GestureDispatcher
import com.raltetix.rsperm.ICaptureService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import logging.Logger

/**
 * Holds the Controllable of the session and what feeds it: the remote input dispatcher (touches and
 * keys) and the gesture dispatcher (pinches and scrolls).
 */
object ControlManager {
    private var current: Controllable? = null

    @JvmStatic
    var input: RemoteInputDispatcher? = null
        private set

    private var gestureDispatcher: GestureDispatcher? = null

    /**
     * Initializes a Controllable injecting through the privileged helper; emits whether it is ready.
     */
    fun ready(context: Context, service: ICaptureService): Flow<Boolean> {
        val controllable = RspermControllable(service)
        return controllable.initializeFlow(context).map { result ->
            if (result.isSuccess) {
                current?.release()
                current = controllable
                input = RemoteInputDispatcher(controllable)
                gestureDispatcher = GestureDispatcher(controllable, context.applicationContext)
            } else {
                Logger.warn("ControlManager : ${result.message}")
            }
            result.isSuccess
        }
    }

    fun getControllable(): Controllable =
        current ?: throw IllegalStateException("ControlManager is not ready")

    /**
     * The supporter's gesture command.
     * @param code numbered as ControlGestureActivity.GestureType: 3 pinch in, 4 pinch out,
     * 5..8 swipe up, down, left, right; other codes carry no gesture to perform
     * @param scale 0 small, 1 medium, 2 large
     */
    @JvmStatic
    fun performGesture(code: Int, scale: Int, x: Int, y: Int) {
        val type = GestureDispatcher.GestureType.values().getOrNull(code - 3) ?: return
        val size = GestureDispatcher.GestureScale.values().getOrNull(scale) ?: GestureDispatcher.GestureScale.MEDIUM
        gestureDispatcher?.performGesture(type, size, x, y)
    }
}
