package com.raltetix.rs.util;

/**
 * The connection a reconnect goes back to: set by the gate client once the session options are
 * sent (agent, room and the options' query string).
 */
public class ConnManager {
	public static String userId;
	public static String deviceId;
	public static String reconnUrl;
}
