package lifecycle

/**
 * Mutable extension of [CreationExtras].
 *
 * @param initialExtras [MutableCreationExtras] will inherit values from given [initialExtras]
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: CreationExtras.Key<T>): T? {
        // Unchecked cast; set ties each value to its key's T.
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    /**
     * Setting an existing key replaces its value.
     */
    operator fun <T> set(key: CreationExtras.Key<T>, t: T) {
        map[key] = t
    }
}
