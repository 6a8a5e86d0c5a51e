package app.signal

import android.annotation.SuppressLint
import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.SignalStrength
import com.raltetix.rs.sysinfo.telephony.TelephonyMonitor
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
        fun fromState(telephonyMonitor: TelephonyMonitor): SignalStrengthLevel {
            // Only LTE states get the RSRP/RSSNR mapping; every other state uses the platform
            // level category.
            return if (telephonyMonitor.isLte()) DualSignalPercent() else CategoryLevelPercent()
        }
    }
}

// SignalStrength's getDbm, getLteRsrp and getLteRssnr are hidden from apps; the same values read
// through the public cell signal strengths. getDbm's primary reading prefers NR, then LTE, CDMA,
// TD-SCDMA, WCDMA, GSM; no valid reading gives CellInfo.UNAVAILABLE, as the hidden getters do.
private val primaryOrder = listOf<Class<out CellSignalStrength>>(
    CellSignalStrengthNr::class.java, CellSignalStrengthLte::class.java, CellSignalStrengthCdma::class.java,
    CellSignalStrengthTdscdma::class.java, CellSignalStrengthWcdma::class.java, CellSignalStrengthGsm::class.java
)

internal fun SignalStrength.dbm(): Int =
    primaryOrder.firstNotNullOfOrNull { type -> cellSignalStrengths.firstOrNull { type.isInstance(it) } }?.dbm
        ?: CellInfo.UNAVAILABLE

internal fun SignalStrength.lteRsrp(): Int =
    getCellSignalStrengths(CellSignalStrengthLte::class.java).firstOrNull()?.rsrp ?: CellInfo.UNAVAILABLE

internal fun SignalStrength.lteRssnr(): Int =
    getCellSignalStrengths(CellSignalStrengthLte::class.java).firstOrNull()?.rssnr ?: CellInfo.UNAVAILABLE
