package com.raltetix.rs.sysinfo.telephony

import android.annotation.SuppressLint
import android.content.Context
import app.signal.SignalStrengthLevel

/**
 * Reads the report's phone-network values; the signal level text comes from the SignalStrengthLevel
 * that suits the current network.
 */
class TelephonyReaderImpl(
    context: Context,
    private val telephonyMonitor: TelephonyMonitor?
) : TelephonyInfoBase(context), TelephonyReader {

    /** Needs READ_PRIVILEGED_PHONE_STATE on current Android; without it the field stays empty. */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getPhoneIdentifier(): String = try {
        telephonyManager.imei ?: empty
    } catch (e: SecurityException) {
        empty
    }

    override fun getBasebandSection(): String {
        val signalStrength = telephonyMonitor?.getSignalStrength()
        val level = if (telephonyMonitor == null || signalStrength == null || !hasSimCard()) empty
        else SignalStrengthLevel.fromState(telephonyMonitor).formatLevel(signalStrength)
        return "9&/$level&/&&"
    }
}
