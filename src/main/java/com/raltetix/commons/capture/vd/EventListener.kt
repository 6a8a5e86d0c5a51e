/*
 * One-method callback; CaptureManager keeps one as stopListener and fires it in stop.
 */
package com.raltetix.commons.capture.vd

fun interface EventListener {
    fun onEvent()
}
