package com.raltetix.mediaprojection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.service.SupportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds;
import engine.EngineService;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureDeniedActivityTest {

    @Test
    public void screenCaptureDeniedEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(EngineConnectionManager.ENGINE_ACTION).setPackage(app.getPackageName()),
                new ComponentName(app, EngineService.class), new EngineService().onBind(null));
        EngineConnectionManager.getOrCreateInstance(app).bindEngine();
        ShadowLooper.idleMainLooper();
        EngineConnectionManager.getOrCreateInstance(app).startConnect(app, "123456");

        Activity activity = Robolectric.buildActivity(ScreenCaptureDeniedActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(ResourceIds.DrawableIds.message_text);
        assertEquals(app.getString(resources.R.string.capture_denied_message), message.getText().toString());
        dialog.findViewById(ResourceIds.DrawableIds.negative_button).performClick();
        assertFalse(EngineService.connected);
        assertEquals(SupportService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
