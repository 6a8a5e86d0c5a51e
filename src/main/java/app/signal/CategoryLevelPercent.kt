/*
 * Maps the platform's coarse signal category to a percent string, giving 25% per category step.
 */
package app.signal

import android.telephony.SignalStrength

class CategoryLevelPercent : SignalStrengthLevel() {
    override fun formatLevel(signalStrength: SignalStrength): String {
        val category: Int = signalStrength.getLevel()
        // Any value outside the four named categories, including the none-or-unknown level, lands
        // in the else branch as 0%.
        return when (category) {
            SignalStrength.SIGNAL_STRENGTH_GREAT -> "100%"
            SignalStrength.SIGNAL_STRENGTH_GOOD -> "75%"
            SignalStrength.SIGNAL_STRENGTH_MODERATE -> "50%"
            SignalStrength.SIGNAL_STRENGTH_POOR -> "25%"
            else -> "0%"
        }
    }
}
