/*
 * Decides whether a package is signed with the same key as the system package returned by
 * SettingsPackages.getExistOne, and whether that system key matches fixed hash values. The system
 * package's signature hash codes are fetched once and cached in systemHashCode. Each check first
 * compares 32-bit Signature.hashCode values. For hasSystemHashCode, a match is then confirmed by
 * full Signature equality against the system package's signatures. Lookup failures end in null or
 * false rather than an exception.
 */
package com.raltetix.control.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature

import logging.Logger

object SignKeyUtil {

    private const val SIGN_KEY_HASHCODE_SAMSUNG_AA_SECOND = -1283921572
    private const val SIGN_KEY_HASHCODE_TEST = -1263674583
    private const val SIGN_KEY_HASHCODE_SONY = -1726779735
    private const val SIGN_KEY_HASHCODE_RALTETIX = 971023670

    /**
     * Cached only when the lookup succeeds. A null result leaves it null, so the next
     * getSystemHashCodes call queries the package manager again.
     */
    private var systemHashCode: IntArray? = null

    /**
     * Catches any exception from getPackageInfo, such as NameNotFoundException for a package that
     * is not installed. It logs the failure and returns null, so callers see "no hash codes"
     * instead of a crash.
     */
    private fun getSignKeyHashCode(context: Context, pkgName: String): IntArray? {
        val packageInfo: PackageInfo

        try {
            packageInfo = context.packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES)
            return getSignKeyHashCode(packageInfo)
        } catch (e: Exception) {
            Logger.error("Failed to get Signature HashCode :: pkg = $pkgName, msg = ${e.message}")
        }

        return null
    }

    private fun hasHashCode(hashCodes: IntArray?, targetValue: Int): Boolean {
        return hasHashCode(hashCodes, intArrayOf(targetValue))
    }

    fun getSystemHashCodes(context: Context): IntArray? {
        if (systemHashCode == null) {
            systemHashCode = getSignKeyHashCode(context, SettingsPackages.getExistOne(context))

            systemHashCode?.let {
                for (hashCode in it) {
                    Logger.debug("system-hc : $hashCode")
                }
            }
        }

        return systemHashCode
    }

    fun hasSystemHashCode(context: Context, packageInfo: PackageInfo): Boolean {
        val systemHashCodes = getSystemHashCodes(context)

        val hashCodes = getSignKeyHashCode(packageInfo)

        hashCodes?.let {
            val pkgName = packageInfo.packageName
            for (hashCode in it) {
                Logger.debug("$pkgName-hc : $hashCode")
            }
        }

        // Both conditions must hold: the package shares a hash code with the system package, and
        // one of its signatures is exactly equal to a system signature. A null on either side
        // gives false.
        return hasHashCode(systemHashCodes, hashCodes) && hasSystemSignature(context, packageInfo.signatures)
    }

    @JvmOverloads
    fun hasSystemHashCode(context: Context, pkgName: String = context.packageName): Boolean {
        val systemHashCodes = getSystemHashCodes(context)
        val hashCodes = getSignKeyHashCode(context, pkgName)

        hashCodes?.let {
            for (hashCode in it) {
                Logger.debug("$pkgName-hc : $hashCode")
            }
        }

        return hasHashCode(systemHashCodes, hashCodes) && hasSystemSignature(context, getSignatures(context, pkgName))
    }

    fun isSamsungDevice(context: Context): Boolean {
        val systemHashCodes = getSystemHashCodes(context)

        return hasHashCode(systemHashCodes, SIGN_KEY_HASHCODE_SAMSUNG_AA_SECOND)||
                hasHashCode(systemHashCodes, SIGN_KEY_HASHCODE_TEST)
    }

    fun isSonyDevice(context: Context): Boolean {
        val systemHashCodes = getSystemHashCodes(context)

        return hasHashCode(systemHashCodes, SIGN_KEY_HASHCODE_SONY)
    }

    /**
     * Returns true when any value in parentsHashCodes equals any value in targetHashCodes, and the
     * labeled break leaves both loops at the first match. For example, [5, 9] against [9] returns
     * true on the second comparison. An empty or null array on either side returns false.
     */
    private fun hasHashCode(parentsHashCodes: IntArray?, targetHashCodes: IntArray?): Boolean {
        if(parentsHashCodes == null || targetHashCodes == null) {
            return false
        }

        var hasHashCode = false
        parentHashCode@ for (parentHashCode in parentsHashCodes) {
            for (targetHashCode in targetHashCodes) {
                if (parentHashCode == targetHashCode) {
                    hasHashCode = true
                    break@parentHashCode
                }
            }
        }

        return hasHashCode
    }

    private fun getSignatures(context: Context, pkgName: String): Array<Signature>? =
        runCatching { context.packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures }.getOrNull()

    /**
     * The 32-bit hash codes only pick out a candidate; a package has the system signature when one
     * of its signatures equals (byte for byte) one of the system package's.
     */
    private fun hasSystemSignature(context: Context, signatures: Array<Signature>?): Boolean {
        // Unlike the cached hash codes, the system package's signatures are read again on every
        // call. If they cannot be read, no package counts as system-signed.
        val systemSignatures = getSignatures(context, SettingsPackages.getExistOne(context)) ?: return false
        return signatures?.any { it in systemSignatures } ?: false
    }

    private fun getSignKeyHashCode(info: PackageInfo): IntArray {
        // A PackageInfo with no signatures yields an empty array, which then matches nothing in
        // hasHashCode.
        val signatures: Array<Signature> = info.signatures ?: return IntArray(0)

        val hashCodes = IntArray(signatures.size)
        for ((index, signature) in signatures.withIndex()) {
            hashCodes[index] = signature.hashCode()
        }

        return hashCodes
    }
}
