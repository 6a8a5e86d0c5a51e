package com.raltetix.android.plugin.common

/**
 * Error codes the assistant reports in an AssistantError; AssistantException maps each to its
 * exception subclass.
 */
enum class ErrorCode {
    ERROR_SIGNATURE_NOT_MATCHED,
    ERROR_ALREADY_BINDING_CLIENT,
    ERROR_NOT_FOUND_PACKAGE_NAME,
    ERROR_BIND_ACCESSIBILITY_NOT_ENABLED,
    ERROR_BIND_PLUGIN_NOT_INSTALLED,
    ERROR_BIND_DEVICE_NOT_SUPPORTED,
    ERROR_BIND_UNKNOWN,

    ERROR_NOT_FOUND_FOCUS_INPUT,
    ERROR_UNSUPPORTED_KEY,
    ERROR_FAILED_INPUT_KEY
}
