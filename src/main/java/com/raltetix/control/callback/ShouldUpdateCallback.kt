/*
 * Reports one boolean, shouldUpdate, through a single method.
 */
package com.raltetix.control.callback

fun interface ShouldUpdateCallback {
    fun onUpdateStatus(shouldUpdate: Boolean)
}
