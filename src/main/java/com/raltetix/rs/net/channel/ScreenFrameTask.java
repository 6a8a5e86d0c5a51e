package com.raltetix.rs.net.channel;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

/**
 * Handles one ordered screen packet and then starts the next pending one.
 */
public class ScreenFrameTask implements Runnable {
    private byte[] data;
    private int length;
    private long sequence;
    private boolean executed = false;

    public ScreenFrameTask(byte[] data, long sequence, int length) {
        init(data, sequence, length);
    }

    /**
     * Without an active session every pending task is dropped so no more are chained.
     */
    private void finish() {
        if(EngineConnectionManager.getOrCreateInstance(null) == null) return;
        if(EngineConnectionManager.sessionActive == false){
            EngineConnectionManager.getOrCreateInstance(null).screenChannel.clearPending();
            return;
        }
        EngineConnectionManager.getOrCreateInstance(null).screenChannel.removePending(sequence);
        // lastSequence must be updated before runLatest, which looks up lastSequence + 1.
        ScreenChannel.lastSequence = sequence;
        EngineConnectionManager.getOrCreateInstance(null).screenChannel.runLatest();
        this.data = null;
    }

    private void init(byte[] data, long sequence, int length) {
        this.data = data;
        this.sequence = sequence;
        this.length = length;
    }

    @Override
    public void run() {
        if(executed) return;
        executed = true;
        // Unlike ByteSendTask, this does not check that the manager instance is non-null.
        EngineConnectionManager.getOrCreateInstance(null).screenChannel.handleTouch(data, 0);
        finish();
    }
}
