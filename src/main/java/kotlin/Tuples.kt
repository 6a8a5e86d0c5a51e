package kotlin

/**
 * Creates a tuple of type [Pair] from this and [that].
 */
public infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

/** Returns a list containing only elements from the given pair. */
public fun <T> Pair<T, T>.toList(): List<T> = listOf(first, second)

/**
 * Returns a list containing all the elements of this triple.
 */
public fun <T> Triple<T, T, T>.toList(): List<T> = listOf(first, second, third)
