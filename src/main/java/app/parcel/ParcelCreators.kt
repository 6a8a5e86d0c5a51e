package app.parcel

import android.os.Parcelable

// Reads the static CREATOR field of T
inline fun <reified T : Parcelable> getParcelCreator(): Parcelable.Creator<T> {
    // get(null) reads a static field; a missing CREATOR throws NoSuchFieldException before the
    // type check below.
    val creator = T::class.java.getDeclaredField("CREATOR").get(null)
    if (creator is Parcelable.Creator<*>) {
        return creator as Parcelable.Creator<T>
    }
    throw IllegalArgumentException("Could not access CREATOR field in class ${T::class.simpleName}")
}
