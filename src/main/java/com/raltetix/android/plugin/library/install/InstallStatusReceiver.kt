package com.raltetix.android.plugin.library.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Receives the status the system reports for a committed install session and hands it on as a
 * (session ID, status) pair.
 */
class InstallStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != InstallerKt.INSTALL_ACTION) return
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The system needs the user to confirm; its confirmation screen comes in the intent.
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra(Intent.EXTRA_INTENT) as? Intent)?.let {
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        result.value = sessionId to status
    }

    companion object {
        /**
         * Holds the latest result, so a collector that starts after the broadcast still sees it.
         */
        private val result = MutableStateFlow(-1 to -1)

        val resultMapFlow: StateFlow<Pair<Int, Int>> = result
    }
}
