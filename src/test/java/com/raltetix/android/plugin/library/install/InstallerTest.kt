package com.raltetix.android.plugin.library.install

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** The system's report of a session, sent through the installer's PendingIntent. */
    private fun report(sessionId: Int, status: Int, extra: Intent.() -> Unit = {}) {
        PendingIntent.getBroadcast(context, 356545,
            Intent(context, InstallStatusReceiver::class.java).setAction(InstallerKt.INSTALL_ACTION),
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_NO_CREATE)
            .send(context, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_STATUS, status).apply(extra))
        shadowOf(Looper.getMainLooper()).idle()
        // The installer collects the results on another thread.
        Thread.sleep(300)
    }

    @Test
    fun onlyTheSessionsFinalStatusReachesTheCaller() {
        val installer = context.packageManager.packageInstaller
        // Sessions other apps made earlier, so this one's number is not the first.
        repeat(3) { installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)) }
        val apk = File.createTempFile("plugin", ".apk").apply { writeBytes(ByteArray(64)) }
        val results = CopyOnWriteArrayList<Int>()

        Installer.install(context, apk) { results.add(it) }
        val sessionId = installer.mySessions.maxOf { it.sessionId }

        // The user must confirm: the system's confirmation screen is started, nothing is reported.
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        report(sessionId, PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(Intent.EXTRA_INTENT, confirm) }
        assertEquals(confirm.action, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        assertTrue(results.isEmpty())

        // Another session's result is not this caller's.
        report(sessionId - 1, PackageInstaller.STATUS_SUCCESS)
        assertTrue(results.isEmpty())

        report(sessionId, PackageInstaller.STATUS_FAILURE_CONFLICT)
        val end = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf(PackageInstaller.STATUS_FAILURE_CONFLICT), results)
        apk.delete()
    }
}
