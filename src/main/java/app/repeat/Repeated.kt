package app.repeat

import kotlin.annotation.Repeatable
import kotlinx.parcelize.Parceler as TypeHandler

/**
 * SOURCE retention means this annotation is gone after compilation and cannot be read by
 * reflection.
 */
@Retention(AnnotationRetention.SOURCE)
@Repeatable
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class Repeated<T, P : TypeHandler<in T>>
