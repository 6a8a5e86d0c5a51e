/*
 * Tells the user that screen capture was denied and ends the session when they confirm. The launch
 * method starts the activity from any context. onCreate sets the layout and immediately shows a
 * dialog whose confirm button closes the engine connection, stops SupportService and finishes the
 * activity.
 */
package com.raltetix.mediaprojection

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import app.R

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.raltetix.rs.dialog.MessageDialog
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager
import com.raltetix.rs.service.SupportService

class ScreenCaptureDeniedActivity : Activity() {
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            FirebaseCrashlytics.getInstance().log("ScreenCaptureDeniedActivity / startActivity / #01")
            // FLAG_ACTIVITY_NO_HISTORY drops this screen from the back stack once the user leaves
            // it; NEW_TASK lets a context other than an activity (the session's service) start it.
            context.startActivity(
                Intent(context, ScreenCaptureDeniedActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private fun showDeniedDialog() {
        val builder = MessageDialog.Builder(this, getString(R.string.capture_denied_message))
            .setNegativeButton(R.string.confirm) { dialog, which -> onDialogConfirm(this@ScreenCaptureDeniedActivity, dialog, which) }
            .setMessage(R.string.capture_denied_message)
            .setTitle(R.string.capture_denied_title)

        val dialog = builder.create(false)

        builder.hidePositiveButton()

        dialog.show()
    }

    /**
     * The dialog is dismissed before the activity finishes, so it is not left attached to a window
     * that is being destroyed.
     */
    private fun onDialogConfirm(activity: ScreenCaptureDeniedActivity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.stopCaptureAndFinish()
    }

    private fun stopCaptureAndFinish() {
        // 서비스를 종료시킨다.
        EngineConnectionManager.getInstance().closeBindService(true, false)
        // Closing the bound connection does not stop a service that was started, so stopService is
        // called explicitly to end it.
        stopService(Intent(this, SupportService::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_capture_denied)

        // savedInstanceState is not checked, so a recreated activity (for example, after rotation)
        // shows the dialog again.
        showDeniedDialog()
    }
}
