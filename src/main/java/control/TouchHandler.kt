package control

import android.os.SystemClock
import com.raltetix.commons.input.RemoteInputApi

/**
 * Hands the touches read from the screen channel to the remote input dispatcher of ControlManager.
 */
class TouchHandler {
    private var lastMove = 0L

    /**
     * @param type RemoteInputApi.TOUCH_DOWN or TOUCH_UP
     */
    fun sendTouch(type: Int, x: Int, y: Int) {
        lastMove = 0L
        ControlManager.input?.dispatchTouchSimple(type, 0, x, y)
    }

    /**
     * @param interval least milliseconds between two moves; moves coming faster are dropped, the
     * touch's up still lands where the supporter let go
     */
    fun sendMove(x: Int, y: Int, interval: Int) {
        val now = SystemClock.uptimeMillis()
        if (lastMove != 0L && now - lastMove < interval) return
        lastMove = now
        ControlManager.input?.dispatchTouchSimple(RemoteInputApi.TOUCH_MOVE, 0, x, y)
    }
}
