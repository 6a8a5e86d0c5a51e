package com.raltetix.rs.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raltetix.rs.activity.edit.ControlGestureActivity;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import engine.EngineService;
import resources.R;

/**
 * README's start command with its presses: from the launcher through the terms, the permissions
 * and the assistant consent to a connected session, where the supporter links and sends the
 * gesture guide command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadmeStartTest {

    @Test
    public void thePressesReachASessionWhereTheSupportersGestureCommandShowsItsGuide() throws Exception {
        System.setProperty("start.press", "Start,Agree,Open settings,I agree to the use of the assistant service,Accept");
        System.setProperty("start.supporter", "link,gesture:5");
        AppStart start = new AppStart();
        start.start();
        assertTrue(EngineService.connected);
        assertTrue(EngineConnectionManager.isLinked);
        assertEquals(ControlGestureActivity.class, start.phone.top().getClass());
        assertEquals("Swipe up", ((TextView) start.phone.top().findViewById(R.id.gesture_title_text)).getText().toString());
    }
}
