/*
 * Draws a string onto an Android Canvas as a wrapped StaticLayout placed beside a given start
 * position. drawTextAligned derives a horizontal origin from startX and the first character's
 * width, then sizes the layout to the remaining canvas width plus a caller-supplied navigation
 * width. It passes the origin to the caller's translate callback and then draws. Built layouts go
 * into a shared companion LRU cache.
 */
package com.raltetix.rs.net.model

import android.graphics.Canvas
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.util.LruCache

data class DrawTextInfo(
    val startX: Int,
    val startY: Int,
    val yOffset: Int,
    val text: String,
    val paint: TextPaint
) {

    @JvmOverloads
    fun drawTextAligned(
        canvas: Canvas,
        canvasWidth: Int,
        alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
        landSpaceModeNavigationWidth: () -> Int,
        onTranslate: (x: Int, y: Int) -> Unit
    ) {
        // Only the bounds of the first character are measured; empty text skips getTextBounds and
        // counts as width 0.
        val textWidth = if (0 < text.length) {
            val rect = Rect()
            paint.getTextBounds(text, 0, 1, rect)
            rect.width()
        } else {
            0
        }

        val x =
            when {
                // With canvasWidth 1000, startX 980, textWidth 30 and navigation width 0, x clamps
                // to 1000; with navigation width 48 it stays 1010.
                canvasWidth < startX + textWidth && landSpaceModeNavigationWidth() <= 0 -> canvasWidth
                else -> startX + textWidth
            }
        val remainsWidth = canvasWidth - x
        val layoutWidth =
                remainsWidth + landSpaceModeNavigationWidth()

        val staticLayout =  staticLayoutCache.get(this.hashCode().toString()) ?: StaticLayout.Builder
            .obtain(text, 0, text.length, paint, layoutWidth)
            .setAlignment(alignment)
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setLineSpacing(1f, 1f)
            .setIncludePad(true)
            .setEllipsizedWidth(0)
            .setEllipsize(null)
            .setMaxLines(Int.MAX_VALUE)
            .build()
            .also {
                staticLayoutCache.put(it.hashCode().toString(), it)
            }

        // StaticLayout.draw paints at the canvas origin, so onTranslate must move the canvas to
        // (x, startY) first.
        onTranslate(x, startY)
        staticLayout.draw(canvas)
    }

    companion object {

        private const val MAX_SIZE = 50

        /**
         * sizeOf returns 1, so MAX_SIZE caps the entry count at 50, and create returning null
         * makes a missed get return null.
         */
        private val staticLayoutCache = object : LruCache<String, StaticLayout>(MAX_SIZE) {
            override fun create(key: String): StaticLayout? {
                return null
            }

            override fun entryRemoved(
                evicted: Boolean,
                key: String,
                oldValue: StaticLayout,
                newValue: StaticLayout?
            ) {

            }

            override fun sizeOf(key: String, value: StaticLayout): Int {
                return 1
            }

        }
        @JvmStatic
        fun createEmpty() = DrawTextInfo(0, 0, 0,"", TextPaint())
    }


}
