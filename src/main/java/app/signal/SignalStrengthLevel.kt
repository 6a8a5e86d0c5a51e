package app.signal

import android.annotation.SuppressLint
import c3.SignalStrength
import com.raltetix.rs.sysinfo.telephony.SignalStrengthState
import logging.Logger

abstract class SignalStrengthLevel {
    val tag: String = this::class.java.name

    /**
     * Runs for every subclass instance, so each creation is logged with the concrete class name.
     */
    init {
        // 인스턴스가 생성되었음을 로그로 기록
        Logger.e(tag, "## SignalStrengthLevel: $tag")
    }

    abstract fun formatLevel(signalStrength: SignalStrength): String

    companion object Factory {
        @SuppressLint("ObsoleteSdkInt")
        fun fromState(signalStrengthState: SignalStrengthState): SignalStrengthLevel {
            // Only LTE states get the RSRP/RSSNR mapping; every other state uses the platform
            // level category.
            return if (signalStrengthState.isLte()) DualSignalPercent() else CategoryLevelPercent()
        }
    }
}
