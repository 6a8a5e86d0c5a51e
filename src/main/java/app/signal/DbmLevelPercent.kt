/*
 * Buckets the primary cell's dBm reading into five percent strings.
 */
package app.signal

import android.telephony.SignalStrength

class DbmLevelPercent : SignalStrengthLevel() {
    override fun formatLevel(signalStrength: SignalStrength): String {
        val dbm: Int = signalStrength.dbm()
        // Bounds are inclusive and are checked from strongest down, so -90 fails -85, meets -95
        // and gives 50%.
        return if (dbm >= -75) {
            "100%"
        }
        else if (dbm >= -85) {
            "75%" }
        else if (dbm >= -95) {
            "50%"
        }
        else if (dbm >= -100) {
            "25%"
        }
        else
            "0%"
    }
}
