package kotlin

/**
 * Holds a suspending [block] that runs with an [i] receiver for an argument of type [T]
 * and produces a result of type [R].
 */
@SinceKotlin("1.7")
@w2(markerClass = r::class)
public class g<T, R>(
    internal val block: suspend i<T, R>.(T) -> R
)
