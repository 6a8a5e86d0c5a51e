/*
 * Stores one optional Kotlin no-argument callback for a stop event; the setter replaces any
 * earlier one, and the getter returns null until one is set.
 */
package com.raltetix.commons.capture.vd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Holds an optional callback for the stop event.
 */
public final class VirtualDisplayStopHolder {
    private Function0<Unit> onStopCallback;

    public void setOnStopCallback(Function0<Unit> onStopCallback) {
        this.onStopCallback = onStopCallback;
    }

    public Function0<Unit> getOnStopCallback() {
        return onStopCallback;
    }
}
