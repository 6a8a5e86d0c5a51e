/*
 * Holds a name, payload and token as public mutable strings, plus an integer code that stays at
 * IpcCallback.DEFAULT_VALUE unless the four-argument constructor sets it.
 */
package com.raltetix.rs.net.ipc.aidl;

public class IpcMessage {

    public String name;

    public String payload;

    public String token;

    public int code = IpcCallback.DEFAULT_VALUE;

    public IpcMessage(String name, String payload, String token) {
        this.name = name;
        this.payload = payload;
        this.token = token;
    }

    public IpcMessage(String name, String payload, String token, int code) {
        this.name = name;
        this.payload = payload;
        this.token = token;
        this.code = code;
    }
}
