package com.raltetix.android.plugin.library.install

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object Installer {
    private val scope = CoroutineScope(Dispatchers.Default)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addApkToInstallSession(apkStream: InputStream, session: PackageInstaller.Session) {
        // The stream is written from offset 0 with length -1 because the APK size is not passed
        // in.
        session.openWrite("package", 0, -1).use { packageInSession ->
            apkStream.use { inputStream ->
                inputStream.copyTo(packageInSession)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun install(context: Context, apkFile: File, resultCallback: (Int) -> Unit = {}) {
        val packageInstaller = context.packageManager.packageInstaller
        val params =
            PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, this asks the system to skip the user confirmation step
            // when it allows that.
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_OTHER)
        }
        val sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        try {
            val apkStream = FileInputStream(apkFile)
            addApkToInstallSession(apkStream, session)
        } catch (e: Exception) {
            // A copy that fails leaves nothing to install: the session is dropped.
            session.abandon()
            throw e
        }
        // Intent delivered to the install status receiver once the committed session finishes.
        val intent = Intent(context.applicationContext, InstallStatusReceiver::class.java)
        intent.action = InstallerKt.INSTALL_ACTION
        // The system fills install status extras into this intent, so the PendingIntent must be
        // mutable.
        val flags = PendingIntent.FLAG_MUTABLE
        val pendingIntent = PendingIntent.getBroadcast(context, 356545, intent, flags)
        scope.launch {
            InstallStatusReceiver.resultMapFlow.collect {
                // Only entries for this session's ID are forwarded, and only non-negative status
                // codes reach the callback.
                if (it.first == sessionId && it.second >= 0)
                    resultCallback.invoke(it.second)
            }
        }
        // The collector is launched before commit, so a status broadcast arriving quickly after
        // commit can still be observed by it.
        session.use { it.commit(pendingIntent.intentSender) }
    }
}
