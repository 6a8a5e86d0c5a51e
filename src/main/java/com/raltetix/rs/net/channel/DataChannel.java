package com.raltetix.rs.net.channel;

/**
 * Data channel to the engine: each buffer goes out as a data packet, and once it is out the engine
 * is told which id was sent last so it hands over the next one.
 */
public class DataChannel {
    /** Type of the data packets and their acknowledgements on the control channel. */
    public static final int TYPE_DATA = 1;

    /** The channel of the running session. */
    public static DataChannel session;

    private final RcpChannel rcpChannel;
    private long lastSentId = 0;
    private boolean closed = false;

    public DataChannel(RcpChannel rcpChannel) {
        this.rcpChannel = rcpChannel;
        session = this;
    }

    public boolean send(byte[] data, int length) {
        return !closed && rcpChannel.sendPacket(TYPE_DATA, length, data, length);
    }

    public void setLastSentId(long id) {
        lastSentId = id;
    }

    public void sendNext() {
        if (!closed) {
            rcpChannel.sendEvent(TYPE_DATA, (int) lastSentId);
        }
    }

    public void close() {
        closed = true;
    }
}
