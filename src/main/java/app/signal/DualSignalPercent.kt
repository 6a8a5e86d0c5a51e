/*
 * Rates an LTE cell by RSRP and RSSNR, turns each into a percent using fixed bands, and reports
 * the better of the two.
 */
package app.signal

import android.telephony.SignalStrength

class DualSignalPercent : SignalStrengthLevel() {
    override fun formatLevel(signalStrength: SignalStrength): String {
        // Int.MAX_VALUE marks an unavailable value
        val rsrp: Int = signalStrength.lteRsrp()
        // An unavailable RSRP scores 0.
        val rsrpPercent: Int = if (rsrp == Int.MAX_VALUE) {
            0
        } else if (rsrp >= -95) {
            100
        } else if (rsrp >= -105) {
            75
        } else if (rsrp >= -115) {
            50
        } else {
            25
        }

        val rssnr: Int = signalStrength.lteRssnr()
        var rssnrPercent = 0
        if (rssnr != Int.MAX_VALUE) {
            if (rssnr >= 45) {
                rssnrPercent = 100
            } else if (rssnr >= 10) {
                rssnrPercent = 75
            } else if (rssnr >= -30) {
                rssnrPercent = 50
            } else {
                rssnrPercent = 25
            }
        }
        var percent = rsrpPercent
        // RSSNR wins when RSRP is unavailable, or when RSSNR is available and scores higher. For
        // example, RSRP -110 gives 50 and RSSNR 20 gives 75, so the result is 75%. If both are
        // unavailable, the result is 0%.
        if (rsrp == Int.MAX_VALUE || (rssnr != Int.MAX_VALUE && rssnrPercent > rsrpPercent)) {
            percent = rssnrPercent
        }
        return percent.toString() + "%"
    }
}
