package app.signal

import android.telephony.SignalStrength

class DualSignalPercent : SignalStrengthLevel() {
    override fun formatLevel(signalStrength: SignalStrength): String {
        // Int.MAX_VALUE marks an unavailable value
        val dbm: Int = signalStrength.lteRsrp()
        // RSRP -100 falls in the -105 band, giving 75%; MAX_VALUE is tested first so it never
        // reads as strong.
        val dbmPercent: Int = if (dbm == Int.MAX_VALUE) {
            0
        } else if (dbm >= -95) {
            100
        } else if (dbm >= -105) {
            75
        } else if (dbm >= -115) {
            50
        } else {
            25
        }

        // RSSNR keeps 0% when unavailable, so it never lowers the RSRP result.
        val asu: Int = signalStrength.lteRssnr()
        var asuPercent = 0
        if (asu != Int.MAX_VALUE) {
            if (asu >= 45) {
                asuPercent = 100
            } else if (asu >= 10) {
                asuPercent = 75
            } else if (asu >= -30) {
                asuPercent = 50
            } else {
                asuPercent = 25
            }
        }
        var percent = dbmPercent
        // The higher of the two bands wins, and RSSNR alone decides when RSRP is unavailable; both
        // unavailable yields 0%.
        if (dbm == Int.MAX_VALUE || (asu != Int.MAX_VALUE && asuPercent > dbmPercent)) {
            percent = asuPercent
        }
        return percent.toString() + "%"
    }
}
