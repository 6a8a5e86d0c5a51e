package com.raltetix.rs.net.channel;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

/**
 * Writes one buffer to the control channel, once only.
 */
public class ByteSendTask implements Runnable {
    private byte[] data;
    private int length;
    private long sequence;
    private boolean executed = false;

    public ByteSendTask(byte[] data, long sequence, int length) {
        init(data, sequence, length);
    }

    /**
     * When no session is active the data reference is kept and the session flag is set instead.
     */
    private void release() {
        if(EngineConnectionManager.getOrCreateInstance(null) == null) return;
        if(EngineConnectionManager.sessionActive == false){
            EngineConnectionManager.getOrCreateInstance(null).rcpChannel.setSessionFlag();
            return;
        }
        this.data = null;
    }

    private void init(byte[] data, long sequence, int length) {
        this.data = data;
        this.sequence = sequence;
        this.length = length;
    }

    @Override
    public void run() {
        // Further run calls are ignored so the buffer is not written twice.
        if(executed) return;
        executed = true;

        if(EngineConnectionManager.getOrCreateInstance(null) == null) return;

        EngineConnectionManager.getOrCreateInstance(null).rcpChannel.writeBuffer(data, length);
        release();
    }
}
