/*
 * Turns the GSM signal strength reading into one of five percent strings using fixed thresholds.
 */
package app.signal

import android.telephony.SignalStrength

class BarsLevelPercent : SignalStrengthLevel() {
    override fun formatLevel(signalStrength: SignalStrength): String {
        // Thresholds are checked from the top down, so a reading of 10 gives 75% and a reading of
        // 4 falls through to 25%.
        val level: Int = signalStrength.getGsmSignalStrength()
        // 99 marks an unknown value
        return if (level <= 2 || level == 99) {
            "0%"
        }
        else if (level >= 12) {
            "100%"
        }
        else if (level >= 8) {
            "75%"
        }
        else if (level >= 5) {
            "50%"
        }
        else "25%"
    }
}
