package kotlin

/** Returns an empty array of the specified type [T]. */
public inline fun <reified T> emptyArray(): Array<T> {
    // Zero length means no null can ever be read through Array<T>.
    @Suppress("UNCHECKED_CAST") return arrayOfNulls<T>(0) as Array<T>
}
