package com.raltetix.rs.sysinfo.telephony;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's signal strength on the given handler's thread while listening, and reads the
 * carrier and network type for the device report.
 */
public class TelephonyMonitor {
    private final TelephonyManager telephonyManager;
    private final PhoneStateListener listener;
    private SignalStrength signalStrength;
    private boolean listening = false;

    public TelephonyMonitor(Context context, Handler handler) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.listener = new PhoneStateListener(handler::post) {
            @Override
            public void onSignalStrengthsChanged(SignalStrength strength) {
                signalStrength = strength;
            }
        };
    }

    public void startListening() {
        if (listening) {
            return;
        }
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        listening = true;
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        listening = false;
    }

    /** Last signal strength reported while listening; null before the first report. */
    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public String getCarrierName() {
        return telephonyManager.getNetworkOperatorName();
    }

    @SuppressWarnings("MissingPermission")
    public boolean isLte() {
        try {
            return telephonyManager.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (SecurityException e) {
            return false;
        }
    }
}
