package com.raltetix.rs.service;

import static org.junit.Assert.assertEquals;


import com.raltetix.rs.application.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import engine.EngineService;
import rsperm.RspermService;

/** After a session ends with Exit, the next Start asks the gate again and runs a session of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondSessionTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The launcher's Start, until the connect screen is connected, and the supporter's link. */
    private void startSession() {
        phone.connect();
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
