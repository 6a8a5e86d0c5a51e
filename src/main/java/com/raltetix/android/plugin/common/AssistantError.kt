/*
 * A Parcelable error record holding a uid, an ErrorCode and a reason that defaults to empty.
 */
package com.raltetix.android.plugin.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AssistantError(val uid: Int, val code: ErrorCode, val reason: String = ""):
    Parcelable
