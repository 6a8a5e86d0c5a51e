package app.parcel

import kotlin.annotation.Repeatable
import kotlinx.parcelize.Parceler as TypeHandler

/**
 * SOURCE retention means this binding exists only at compile time, not at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Repeatable
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class TypeHandlerBinding<T, P : TypeHandler<in T>>
