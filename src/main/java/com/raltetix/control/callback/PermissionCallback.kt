/*
 * Receives the outcome of requestPermission as one ControlResult.
 */
package com.raltetix.control.callback

import com.raltetix.control.data.ControlResult

fun interface PermissionCallback {
    fun onPermissionResult(result: ControlResult)
}
