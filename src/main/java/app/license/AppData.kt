/*
 * Holds license data parsed from JSON and checks it against an app's package, signing key and the
 * current date. fromJson parses the text, and checkValidate returns an error message, or an empty
 * string when every check passes.
 */
package app.license

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

internal data class AppData(
    val version: Int,
    val packageName: String,
    val isGroupPackage: Boolean,
    val signing: String,
    val beginDate: Date,
    val endDate: Date,
) {
    private fun checkPackageName(targetPackage: String): Boolean {
        val found = targetPackage == this.packageName
        if (!found && this.isGroupPackage) {
            // Group licenses accept any package name that starts with the licensed one, e.g.
            // "com.x" also accepts "com.x.pro".
            return (targetPackage.startsWith(this.packageName))
        }
        return found
    }

    fun checkValidate(
        now: Date = Date(),
        targetPackage: String,
        targetSigning: String
    ) = when {
        !checkPackageName(targetPackage) -> "Unregistered package"
        !targetSigning.equals(this.signing, true) -> "Unregistered signing key"
        now.before(this.beginDate) -> "License not activated"
        now.after(this.endDate) -> "License expired"
        else -> ""
    }

    companion object AppDataParser {
        private fun parseAppData(jsonObject: JSONObject): AppData {
            val locale = Locale.getDefault()
            // Dates are parsed in the default locale and time zone; missing keys or malformed
            // dates throw.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", locale)

            return AppData(
                version = jsonObject.getInt("version"),
                packageName = jsonObject.getString("package"),
                isGroupPackage = jsonObject.getBoolean("group"),
                signing = jsonObject.getString("signing"),
                beginDate = dateFormat.parse(jsonObject.getString("begin"))!!,
                endDate = dateFormat.parse(jsonObject.getString("end"))!!.let { Date(it.time + (1000 * 60 * 60 * 24) - 1) },
            )
        }

        fun fromJson(plain: String): AppData {
            return parseAppData(JSONObject(plain))
        }

    }
}
