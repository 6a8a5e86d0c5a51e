package com.raltetix.android.plugin.library.callback;

import com.raltetix.android.plugin.common.AssistantError;

/**
 * Receives the binding state and the assistant service's events from an AccessibilityBinder.
 */
public interface AccessibilityBinderCallback {

    void onConnected();

    void onDisconnected();

    /** the accessibility service became available (true) or went away (false). */
    void onStateChange(boolean available);

    void onCheckUpdateResult(int result, int currentVersion, int storeVersion);

    void onError(AssistantError error);

    void onKeyError(AssistantError error);

    void onAppUpdateResult(int result);
}
