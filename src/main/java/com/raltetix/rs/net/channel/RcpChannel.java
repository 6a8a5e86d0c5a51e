package com.raltetix.rs.net.channel;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.ipc.aidl.IEngineService;
import com.raltetix.rs.util.RemoteCallLogger;

import java.util.Arrays;

/**
 * Control channel to the engine: events, commands, packets and log lines, each sent as a type and
 * a code with an optional payload.
 */
public class RcpChannel {
    /** Type of the raw buffers written by writeBuffer. */
    public static final int TYPE_BUFFER = 0;
    private static final String tag = "RcpChannel";

    private final EngineConnectionManager manager;
    private boolean sessionFlag = false;

    public RcpChannel(EngineConnectionManager manager) {
        this.manager = manager;
    }

    private boolean send(int type, int code, byte[] data) {
        IEngineService engine = manager.getEngine();
        if (engine == null) {
            RemoteCallLogger.warn(tag, "not bound: " + type + "/" + code);
            return false;
        }
        try {
            return engine.send(type, code, data);
        } catch (Exception e) {
            RemoteCallLogger.logException(tag, e);
            return false;
        }
    }

    public boolean sendEvent(int type, int code) {
        return send(type, code, null);
    }

    public boolean sendCommand(int type, int code) {
        return send(type, code, null);
    }

    public boolean sendEmptyPacket(int type, int code) {
        return send(type, code, new byte[0]);
    }

    public boolean sendPacket(int type, int code, byte[] data, int length) {
        return send(type, code, Arrays.copyOf(data, length));
    }

    public boolean sendLog(int type, int code, byte[] data, int length) {
        return send(type, code, Arrays.copyOf(data, length));
    }

    public boolean writeBuffer(byte[] data, int length) {
        return send(TYPE_BUFFER, length, Arrays.copyOf(data, length));
    }

    /** Marks that a buffer was written while no session was active. */
    public void setSessionFlag() {
        sessionFlag = true;
    }


    /** The customer has read the service notice. */
    public boolean confirmServiceNotice() {
        return sendCommand(231, 208);
    }

    public void disconnect() {
        IEngineService engine = manager.getEngine();
        EngineConnectionManager.sessionActive = false;
        if (engine == null) {
            return;
        }
        try {
            engine.disconnect();
        } catch (Exception e) {
            RemoteCallLogger.logException(tag, e);
        }
    }
}
