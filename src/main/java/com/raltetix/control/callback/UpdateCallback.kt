package com.raltetix.control.callback

fun interface UpdateCallback {
    /** @param progress download/install progress in percent */
    fun onProgress(progress: Int)
}
