/*
 * Drives ControlManager through the capture helper's service stub and checks the input events that
 * RspermService.injected collects in order. The setup binds that service and waits until
 * ControlManager.ready reports true. Touches then enter as byte packets on the engine connection's
 * screen channel, keys and the display choice go through ControlManager.input, and gestures go
 * through performGesture, whose steps run only when the main looper is idled.
 */
package control

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import com.raltetix.commons.input.RemoteInputApi
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager
import com.raltetix.rs.util.ByteUtils
import com.raltetix.rsperm.ICaptureService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rsperm.RspermService

@RunWith(RobolectricTestRunner::class)
class ControlManagerTest {
    private val injected get() = RspermService.injected

    @Before
    fun ready() {
        injected.clear()
        val binder = Robolectric.buildService(RspermService::class.java).create().get().onBind(null)
        val ready = runBlocking {
            // first() suspends until the flow gives its first value, and runBlocking holds the
            // test thread meanwhile, so no test starts before the manager has answered.
            ControlManager.ready(RuntimeEnvironment.getApplication(), ICaptureService.Stub.asInterface(binder)).first()
        }
        assertTrue(ready)
    }

    /**
     * Casts every injected event, so it throws if a key event is in the list; only the touch and
     * gesture tests use it.
     */
    private fun motions() = injected.map { it as MotionEvent }

    /**
     * Type byte 101, then action, x and y through intToBytesLE, the layout that
     * EngineService.sendTouch puts inside its field; actions 0, 1 and 2 are press, move and
     * release.
     */
    private fun touchPacket(action: Int, x: Int, y: Int) = byteArrayOf(101) +
        ByteUtils.intToBytesLE(action) + ByteUtils.intToBytesLE(x) + ByteUtils.intToBytesLE(y)

    @Test
    fun touchesFromTheScreenChannelAreInjectedAsDownMoveUp() {
        val channel = EngineConnectionManager.getOrCreateInstance(RuntimeEnvironment.getApplication()).screenChannel
        channel.handleTouch(touchPacket(0, 10, 20), 0)
        channel.handleTouch(touchPacket(1, 30, 40), 0)
        // a second move within the interval is dropped; the up still lands where the finger left
        channel.handleTouch(touchPacket(1, 35, 45), 0)
        channel.handleTouch(touchPacket(2, 50, 60), 0)

        val events = motions()
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), events.map { it.action })
        assertEquals(listOf(10f, 30f, 50f), events.map { it.x })
        assertEquals(listOf(20f, 40f, 60f), events.map { it.y })
        // All three events share the press's downTime, as the events of one gesture do.
        assertTrue(events.all { it.downTime == events[0].downTime })
    }

    @Test
    fun keysCarryTheHeldShiftAndSpecialKeysTheirRepeatCountOnTheSupportersDisplay() {
        val input = ControlManager.input!!
        // TOUCH_SPECIAL with 2 selects display 2 for what follows, and every key below is checked
        // against it.
        input.dispatchTouchSimple(RemoteInputApi.TOUCH_SPECIAL, 2, 0, 0)
        input.dispatchKey(RemoteInputApi.KEY_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0)
        input.dispatchKey(RemoteInputApi.KEY_DOWN, KeyEvent.KEYCODE_A, 0)
        input.dispatchKey(RemoteInputApi.KEY_UP, KeyEvent.KEYCODE_A, 0)
        input.dispatchKey(RemoteInputApi.KEY_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0)
        input.dispatchKey(RemoteInputApi.KEY_DOWN, KeyEvent.KEYCODE_BACK, 0)
        input.dispatchKey(RemoteInputApi.KEY_DOWN, KeyEvent.KEYCODE_BACK, 0)
        input.dispatchKey(RemoteInputApi.KEY_UP, KeyEvent.KEYCODE_BACK, 0)
        // not a key action: nothing is injected
        input.dispatchKey(7, KeyEvent.KEYCODE_A, 0)

        val keys = injected.map { it as KeyEvent }
        // Eight calls give seven events: shift down, A down, A up, shift up, back down twice and
        // back up; the call with action 7 adds nothing.
        assertEquals(7, keys.size)
        val a = keys[1]
        assertEquals(KeyEvent.KEYCODE_A, a.keyCode)
        assertEquals(KeyEvent.ACTION_DOWN, a.action)
        assertTrue(a.isShiftPressed)
        assertTrue(!keys[3].isShiftPressed)
        // The second back down repeats the first with no up between them, so its repeat count is
        // 1, and the up returns to 0.
        assertEquals(listOf(0, 1, 0), keys.subList(4, 7).map { it.repeatCount })
        assertEquals(KeyEvent.ACTION_UP, keys[6].action)
        assertTrue(keys.all { it.displayId == 2 })
        input.dispatchTouchSimple(RemoteInputApi.TOUCH_SPECIAL, 0, 0, 0)
    }

    @Test
    fun aPinchInCommandInjectsTwoFingersClosingIn() {
        // Code 3 asks for a pinch in; its steps are posted to the main looper, so idle() runs them
        // all before the events are read.
        ControlManager.performGesture(3, 0, 200, 300)
        shadowOf(Looper.getMainLooper()).idle()

        val events = motions()
        val actions = events.map { it.actionMasked }
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN), actions.take(2))
        assertEquals(listOf(MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP), actions.takeLast(2))
        assertTrue(actions.subList(2, actions.size - 2).all { it == MotionEvent.ACTION_MOVE })
        // The spread is the x distance from the first finger to the second; at events[1] (the
        // pointer down) it must exceed the spread at events[size-3], the last move before the
        // fingers lift.
        fun spread(e: MotionEvent) = e.getX(1) - e.getX(0)
        assertTrue(spread(events[1]) > spread(events[events.size - 3]))

        // codes without a gesture to perform (0 is a tap) inject nothing
        injected.clear()
        ControlManager.performGesture(0, 0, 200, 300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(injected.isEmpty())
    }
}
