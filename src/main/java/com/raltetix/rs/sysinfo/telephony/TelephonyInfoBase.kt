/*
 * Base for telephony readers: subclasses supply a phone identifier, while one TelephonyManager
 * serves the line-1 number and SIM presence check.
 */
package com.raltetix.rs.sysinfo.telephony

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

abstract class TelephonyInfoBase(
    private val context: Context
) {
    protected val telephonyManager = context
        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    protected val empty = "EMPTY"


    abstract fun getPhoneIdentifier(): String

    @SuppressLint("MissingPermission")
    fun getPhoneNumber(): String {
        // Falls back to the "EMPTY" marker when the platform returns no number.
        return telephonyManager.line1Number ?: empty
    }

    protected fun hasSimCard(): Boolean = TelephonyManager.SIM_STATE_ABSENT != telephonyManager.simState
}
