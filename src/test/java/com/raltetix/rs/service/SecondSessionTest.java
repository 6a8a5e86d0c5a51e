package com.raltetix.rs.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.raltetix.rs.activity.edit.AutoConnActivity;
import com.raltetix.rs.application.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import engine.EngineService;
import resources.R;
import rsperm.RspermService;

/** After a session ends with Exit, the next Start asks the gate again and runs a session of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondSessionTest {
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

    /** The launcher's Start, until the connect screen is connected, and the supporter's link. */
    private void startSession() {
        phone.launch();
        phone.waitFor(() -> phone.top().findViewById(R.id.intro_start_button).isEnabled());
        phone.press("Start");
        AutoConnActivity connect = (AutoConnActivity) phone.top();
        TextView status = connect.findViewById(R.id.auto_conn_status);
        phone.waitFor(() -> status.getText().toString().equals(connect.getString(R.string.conn_connected)));
        RspermService.frames.clear();
        EngineService.linkViewer(true);
        phone.waitFor(() -> !RspermService.frames.isEmpty());
    }

    @Test
    public void aSecondSessionAfterExitGetsANewRoom() {
        startSession();
        EngineService.sendCommand(phone.app, "close");
        phone.settle();
        EngineService.linkViewer(false);
        phone.press("Exit");

        startSession();
        // the gate gave the second Start its room, the engine connected again and the session captures
        assertEquals(2, phone.gate.requestsTo("GATE100M").size());
        assertEquals(2, EngineService.connections.size());
    }
}
