/*
 * Shows the assistant agreement text from a raw resource, and the user can accept only while the
 * checkbox is ticked. Accepting stores true under assistantConfigKey in the
 * "raltetix.remotecall.ntt" preferences and finishes the screen. The text is read on the
 * activity's own IO scope and then posted to the main thread. Cancelling that scope in onDestroy
 * keeps a late read from touching a destroyed view. Back does not close the screen; it opens an
 * exit dialog, and confirming that dialog resets app state and finishes the activities.
 */
package com.raltetix.rs.activity.edit

import state.AppState
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.resources.ResourceIds
import com.raltetix.rs.activity.RCAbstractActivity
import com.raltetix.rs.dialog.MessageDialog
import session.AppStateHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Assistant 동화 서비스에 대한 동의 처리다이얼로그 팝업의 인터페이스.

class AssistantAgreeActivity : RCAbstractActivity() {
    /**
     * This scope is not tied to the lifecycle, so onDestroy has to cancel it explicitly.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds.layout.activity_assistant_agree)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val agreementTextView = findViewById<TextView>(ResourceIds.id.agreement_text)
        val checkAgreementCheckBox = findViewById<CheckBox>(ResourceIds.id.agreement_check)
        val acceptBtn = findViewById<Button>(ResourceIds.id.accept_button)

        agreementTextView.movementMethod = ScrollingMovementMethod()
        scope.launch {
            val agreementText = getRawAgreementText()
            // If the scope was cancelled while the file was being read, the text is never set on
            // the view.
            if (isActive) {
                withContext(Dispatchers.Main) {
                    agreementTextView.text = agreementText
                }
            }
        }
        // The accept button's enabled state follows the checkbox exactly: enabled when checked,
        // disabled when unchecked.
        checkAgreementCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            setButtonEnabled(
                acceptBtn,
                buttonView,
                isChecked
            )
        }

        acceptBtn.setOnClickListener { saveAgreementAndFinish(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel("Activity destroy.")
    }

    private fun getRawAgreementText(): String {
        // use closes the stream even on the early return. The whole resource is read into memory
        // and then decoded as UTF-8.
        resources.openRawResource(ResourceIds.raw.assistant_agreement).use { input ->
            return input.readBytes().toString(Charsets.UTF_8)
        }
    }

    private fun saveAgreementAndFinish(view: View) {
        saveAgreement()
        finish()
    }

    private fun saveAgreement() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so finish() does not wait for the write.
        getSharedPreferences("raltetix.remotecall.ntt", MODE_PRIVATE).edit().run {
            putBoolean(assistantConfigKey, true)
            apply()
        }
    }

    private fun setButtonEnabled(button: Button, buttonView: CompoundButton, isChecked: Boolean) {
        button.isEnabled = isChecked
    }


    private fun showExitConfirmDialog() {
        createExitConfirmDialog().show()
    }

    /**
     * The negative button, labelled "OK", confirms the exit; the positive cancel button only
     * dismisses the dialog.
     */
    private fun createExitConfirmDialog() =
        MessageDialog.Builder(this, getString(ResourceIds.string.exit_confirm_message))
            .setNegativeButton("OK", ::onConfirmExit)
            .setPositiveButton(ResourceIds.string.cancel, ::dismissDialog)
            .setTitle(getString(ResourceIds.string.exit_confirm_title))
            .create(true)

    private fun onConfirmExit(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Stored state is reset first and the current AppState cleared before all activities are
        // finished, so no activity keeps the old state.
        AppStateHelper.reset(applicationContext)
        AppState.current = null
        finishActivities()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * super is not called, so back never finishes this screen directly; leaving goes through
     * accept or the exit confirmation.
     */
    override fun onBackPressed() {
        showExitConfirmDialog()
    }

    companion object {
        const val assistantConfigKey = "assistant_agree"
    }
}
