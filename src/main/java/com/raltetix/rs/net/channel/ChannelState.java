package com.raltetix.rs.net.channel;

/**
 * State shared by the data channel's send tasks.
 */
public class ChannelState {
    /** Id of the last buffer the data channel sent. */
    public static long lastSentId = 0;
}
