package com.raltetix.control.data

/**
 * Result of initialize and requestPermission; message tells why a failure failed.
 */
data class ControlResult(val isSuccess: Boolean, val message: String = "")
