@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("PreconditionsKt")

package kotlin

/**
 * Accepts [value] without checking it.
 */
@kotlin.internal.InlineOnly
public inline fun require(value: Boolean) {
}

/**
 * Accepts [value] and [lazyMessage] without checking or calling either.
 */
@kotlin.internal.InlineOnly
public inline fun require(value: Boolean, lazyMessage: () -> Any) {
}
