package com.raltetix.rs.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.AutoConnActivity;
import com.raltetix.rs.application.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import engine.EngineService;
import resources.R;

/** A session shows one overlay bar over the phone's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayBarTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("090-1234-5678");
        phone.app.getSharedPreferences("raltetix.remotecall.ntt", 0).edit().putBoolean("usedapplication", true).commit();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void aSessionShowsOneOverlayBar() {
        phone.launch();
        phone.waitFor(() -> phone.top().findViewById(R.id.intro_start_button).isEnabled());
        phone.press("Start");
        AutoConnActivity connect = (AutoConnActivity) phone.top();
        TextView status = connect.findViewById(R.id.auto_conn_status);
        phone.waitFor(() -> status.getText().toString().equals(connect.getString(R.string.conn_connected)));
        EngineService.linkViewer(true);
        phone.waitFor(() -> ShadowToast.showedToast(phone.app.getString(R.string.support_started_message)));

        int bars = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(phone.app.getSystemService(WindowManager.class))).getViews())
            if (view.getId() == R.id.toast_overlay)
                bars++;
        assertEquals(1, bars);
    }
}
