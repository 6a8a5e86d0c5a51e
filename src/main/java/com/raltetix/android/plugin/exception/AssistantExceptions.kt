/*
 * One AssistantException subclass per kind of assistant error, each only passing its
 * AssistantError to the base class, so callers can catch each kind on its own.
 */
package com.raltetix.android.plugin.exception

import com.raltetix.android.plugin.common.AssistantError

class SignatureNotMatchedException(error: AssistantError): AssistantException(error)

class AlreadyBindingClientException(error: AssistantError): AssistantException(error)

class PackageNotFoundException(error: AssistantError): AssistantException(error)

class AccessibilityNotEnabledException(error: AssistantError): AssistantException(error)

class PluginNotInstalledException(error: AssistantError): AssistantException(error)

class DeviceNotSupportedException(error: AssistantError): AssistantException(error)

class UnknownBindException(error: AssistantError): AssistantException(error)

class InputException(error: AssistantError): AssistantException(error)
