/*
 * Turns an AssistantError into the exception subclass that matches its ErrorCode, so callers can
 * catch failures by kind. create builds the error from its arguments and hands it to fromError.
 * getCode reads the code back from the wrapped error.
 */
package com.raltetix.android.plugin.exception

import com.raltetix.android.plugin.common.AssistantError
import com.raltetix.android.plugin.common.ErrorCode
import com.raltetix.android.plugin.common.ErrorCode.*

abstract class AssistantException(protected val error: AssistantError): Exception() {
    companion object {
        /**
         * uid defaults to 0 and msg to empty, and msg becomes the error's reason.
         */
        fun create(uid: Int = 0, errorCode: ErrorCode, msg: String = ""): AssistantException =
            fromError(AssistantError(uid, errorCode, msg))

        /**
         * Any code not listed falls through to UnknownBindException, the same class used for
         * ERROR_BIND_UNKNOWN.
         */
        fun fromError(error: AssistantError): AssistantException =
            when(error.code) {
                ERROR_SIGNATURE_NOT_MATCHED -> SignatureNotMatchedException(error)
                ERROR_ALREADY_BINDING_CLIENT -> AlreadyBindingClientException(error)
                ERROR_NOT_FOUND_PACKAGE_NAME -> PackageNotFoundException(error)
                ERROR_BIND_ACCESSIBILITY_NOT_ENABLED -> AccessibilityNotEnabledException(error)
                ERROR_BIND_PLUGIN_NOT_INSTALLED -> PluginNotInstalledException(error)
                ERROR_BIND_DEVICE_NOT_SUPPORTED -> DeviceNotSupportedException(error)
                ERROR_BIND_UNKNOWN -> UnknownBindException(error)

                // All three input codes share InputException, so only getCode tells them apart.
                ERROR_NOT_FOUND_FOCUS_INPUT -> InputException(error)
                ERROR_UNSUPPORTED_KEY -> InputException(error)
                ERROR_FAILED_INPUT_KEY -> InputException(error)

                else -> UnknownBindException(error)
            }
    }

    fun getCode() = error.code
}
