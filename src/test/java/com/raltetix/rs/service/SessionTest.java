package com.raltetix.rs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltetix.mediaprojection.ScreenCaptureDeniedActivity;
import com.raltetix.rs.activity.lock.ApplicationLockActivity;
import com.raltetix.rs.application.Phone;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.vd.VDProjection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import control.ControlManager;
import engine.EngineService;
import resources.R;
import rsperm.RspermService;

/**
 * A session from the connect screen: the gate gives a room for the phone's number, the engine
 * stand-in connects, and the supporter's viewer links, sees the screen and controls the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.connect();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theSupporterLinksSeesTheScreenAndControlsThePhone() {
        EngineService.linkViewer(true);
        phone.settle();
        assertTrue(EngineConnectionManager.isLinked);
        phone.waitFor(() -> ShadowToast.showedToast(phone.app.getString(R.string.support_started_message)));
        // one overlay bar over the phone's screen
        int bars = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(phone.app.getSystemService(WindowManager.class))).getViews())
            if (view.getId() == R.id.toast_overlay)
                bars++;
        assertEquals(1, bars);

        // the phone's user allows the capture, and the screen reaches the helper
        phone.waitFor(() -> !RspermService.frames.isEmpty());
        assertFalse(phone.top() instanceof ScreenCaptureDeniedActivity);
        phone.waitFor(() -> ControlManager.getInput() != null);

        // the viewer's press, move and release land where the supporter touched
        EngineService.sendTouch(0, 100, 200);
        EngineService.sendTouch(1, 110, 210);
        EngineService.sendTouch(2, 120, 220);
        phone.waitFor(() -> RspermService.injected.size() == 3);
        int[][] expected = {{MotionEvent.ACTION_DOWN, 100, 200}, {MotionEvent.ACTION_MOVE, 110, 210}, {MotionEvent.ACTION_UP, 120, 220}};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = (MotionEvent) RspermService.injected.get(i);
            assertEquals(expected[i][0], event.getAction());
            assertEquals(expected[i][1], (int) event.getX());
            assertEquals(expected[i][2], (int) event.getY());
        }

        // the supporter locks an app; the prompt's OK and Cancel answer the engine
        for (String answer : new String[] {"231/181", "231/182"}) {
            EngineService.packets.clear();
            EngineService.sendCommand(phone.app, "applock:com.example.mail");
            phone.waitFor(() -> phone.top() instanceof ApplicationLockActivity);
            TextView message = phone.top().findViewById(R.id.text_message);
            assertEquals(phone.app.getString(R.string.lock_confirm_message), message.getText().toString().trim());
            phone.press(answer.endsWith("181") ? "OK" : "Cancel");
            assertTrue(EngineService.packets.toString(), EngineService.packets.toString().contains(answer + ", 231/207"));
        }

        // the session ends: capture stops, and the viewer's leaving clears the link
        EngineService.sendCommand(phone.app, "close");
        phone.settle();
        assertFalse(VDProjection.isRunningVD());
        int frames = RspermService.frames.size();
        phone.settle();
        assertEquals(frames, RspermService.frames.size());
        EngineService.linkViewer(false);
        assertFalse(EngineConnectionManager.isLinked);
    }
}
