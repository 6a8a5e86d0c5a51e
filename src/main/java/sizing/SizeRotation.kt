package sizing

import android.graphics.Point

object SizeRotation {
    /**
     * Size of a width x height area after rotation quarter turns: odd turns swap the sides.
     */
    fun rotate(width: Int, height: Int, rotation: Int): Point =
        if (rotation % 2 == 0) Point(width, height) else Point(height, width)
}
