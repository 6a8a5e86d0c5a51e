package com.raltetix.rs.ftp;

import com.raltetix.rs.net.channel.ChannelState;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;

/**
 * Sends one buffer on the engine channel, then records its id and triggers the next send. It runs
 * at most once per instance.
 */
public class SendTask implements Runnable {
    private byte[] data;
    private int length;
    private long id;
    private boolean started = false;

    public SendTask(byte[] data, long id, int length) {
        init(data, id, length);
    }

    private void finish() {
        // The instance is looked up with null each time; if none exists, nothing is recorded and
        // the next send is not triggered.
        if(EngineConnectionManager.getOrCreateInstance(null) == null){
            return;
        }
        // After sending, a dropped connection closes the channel instead of advancing; the data is
        // kept only on this path.
        if (!EngineConnectionManager.isConnected) {
            EngineConnectionManager.getOrCreateInstance(null).channel.close();
        } else {
            EngineConnectionManager.getOrCreateInstance(null).channel.setLastSentId(id);
            // The id is stored both on the channel and in the shared ChannelState before sendNext,
            // so the next step sees the updated value.
            ChannelState.lastSentId = id;
            EngineConnectionManager.getOrCreateInstance(null).channel.sendNext();
            data = null;
        }
    }

    private void init(byte[] data, long id, int length) {
        this.data = data;
        this.id = id;
        this.length = length;
    }

    @Override
    public void run() {
        if (started) {
            return;
        }
        started = true;
        EngineConnectionManager.getOrCreateInstance(null).channel.send(this.data, this.length);
        finish();
    }
}
