/*
 * Declares a callback that receives an integer result and code, plus a shared default value of
 * zero.
 */
package com.raltetix.rs.net.ipc.aidl;

public interface IpcCallback {
    int DEFAULT_VALUE= 0;

    void onResult(int result, int code);
}
