package com.raltetix.rs.sysinfo.telephony

/**
 * The phone-network part of the device report.
 */
interface TelephonyReader {
    /** Section 9 of the report: the mobile signal level, "9&/level&/&&". */
    fun getBasebandSection(): String
}
