/*
 * Shows a bundled license text. onCreate inflates the layout and makes the text view scrollable.
 * It then reads the raw resource on an IO coroutine and posts the decoded string to the main
 * thread, and onDestroy cancels that coroutine scope.
 */
package com.raltetix.rs.activity.edit

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView
import com.raltetix.rs.activity.RCAbstractActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resources.ResourceIds

class OpenSourceLicenseActivity : RCAbstractActivity() {

    /**
     * This scope belongs to the activity and is cancelled in onDestroy, so a read still running at
     * that point is abandoned.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ResourceIds.LayoutIds.openSourceLicense)
        setToolbarTitleRes(ResourceIds.StringIds.openSourceLicenseTitle)

        val textView = findViewById<TextView>(ResourceIds.ViewIds.licenseText)
        // The whole license goes in as one string, so the TextView must scroll it itself.
        textView.movementMethod = ScrollingMovementMethod()

        scope.launch {
            // The stream stays open until the text has been handed to the UI thread
            resources.openRawResource(ResourceIds.RawIds.openSourceLicense).use { input ->
                val textContent = input.readBytes().let { String(it) }

                // Skips the update if the scope was cancelled during the read, so a destroyed
                // activity's view is left alone.
                if (isActive) {
                    withContext(Dispatchers.Main) {
                        textView.text = textContent
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel("Activity destroy.")
    }
}
