package com.raltetix.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.raltetix.rs.application.Phone;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;
import com.raltetix.vd.VDProjection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import engine.EngineService;
import resources.R;
import rsperm.RspermService;

/** The phone's user refuses to share the screen when the session's capture asks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureDeniedActivityTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void aRefusedCaptureEndsTheSession() throws Exception {
        phone = new Phone();
        RspermService.userAllowsCapture = false;
        phone.connect();
        EngineService.linkViewer(true);
        phone.waitFor(() -> phone.running(SupportService.class));

        phone.waitFor(() -> phone.top() instanceof ScreenCaptureDeniedActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(ResourceIds.DrawableIds.message_text);
        assertEquals(phone.app.getString(R.string.capture_denied_message), message.getText().toString());
        assertTrue(RspermService.frames.isEmpty());

        dialog.findViewById(ResourceIds.DrawableIds.negative_button).performClick();
        phone.settle();
        assertFalse(EngineService.connected);
        assertFalse(EngineConnectionManager.isConnected);
        assertFalse(VDProjection.isRunningVD());
        assertFalse(phone.top() instanceof ScreenCaptureDeniedActivity);
        assertFalse(phone.running(SupportService.class));
    }
}
