package com.raltetix.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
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
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("090-1234-5678");
        phone.app.getSharedPreferences("raltetix.remotecall.ntt", 0).edit().putBoolean("usedapplication", true).commit();
        phone.launch();
        phone.waitFor(() -> phone.top().findViewById(R.id.intro_start_button).isEnabled());
        phone.press("Start");
        phone.waitFor(() -> EngineService.connected);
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
