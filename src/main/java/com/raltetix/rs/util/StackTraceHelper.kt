/*
 * Returns at most limitedSize frames of the calling thread's stack, formatted as one list string.
 */
package com.raltetix.rs.util

fun getLimitedStackTrace(limitedSize: Int): String {
    val stackTrace = Thread.currentThread().stackTrace
    val size = if(stackTrace.size < limitedSize) stackTrace.size else limitedSize

    return stackTrace.take(size).toString()
}
