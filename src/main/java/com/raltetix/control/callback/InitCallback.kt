/*
 * Receives the outcome of initialize as one ControlResult.
 */
package com.raltetix.control.callback

import com.raltetix.control.data.ControlResult

fun interface InitCallback {
    fun onInitialized(result: ControlResult)
}
