// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import kotlin.math.max

/** The visible slice [start, end) of a list of [size] points, at most [capacity] wide. */
internal class ChartWindow {
    var size = 0
        private set
    var start = 0
        private set
    private var capacity = 45

    val count: Int get() = minOf(capacity, size)
    val end: Int get() = start + count
    val lastStart: Int get() = max(size - capacity, 0)

    /** New data: show the newest points. */
    fun reset(size: Int, capacity: Int) {
        this.size = size
        this.capacity = max(capacity, 1)
        start = lastStart
    }

    fun setCapacity(capacity: Int) {
        this.capacity = max(capacity, 1)
        start = start.coerceIn(0, lastStart)
    }

    /** Older points were put in front: keep looking at the same points. */
    fun prepend(added: Int) {
        size += added
        start = (start + added).coerceAtMost(lastStart)
    }

    fun shift(points: Int) {
        start = (start + points).coerceIn(0, lastStart)
    }

    /** How many points a horizontal distance of [dx] pixels spans in a view [width] wide. */
    fun pointsFor(dx: Float, width: Int): Float = dx * count / max(width, 1)

    /** The data index under [x]; only call with data. */
    fun indexAt(x: Float, width: Int): Int =
        start + pointsFor(x, width).toInt().coerceIn(0, count - 1)
}

/** Draws prices as one polyline scaled to the view. */
internal class PriceLine(density: Float) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.rgb(0x33, 0x88, 0xEE)
    }
    private val path = Path()

    fun <T> draw(canvas: Canvas, width: Int, height: Int, items: List<T>, price: (T) -> Double) {
        if (items.isEmpty() || width <= 0 || height <= 0) return
        var min = Double.MAX_VALUE
        var max = -Double.MAX_VALUE
        for (item in items) {
            val p = price(item)
            if (p < min) min = p
            if (p > max) max = p
        }
        val range = max - min
        val margin = paint.strokeWidth
        val lineHeight = height - 2 * margin
        val step = if (items.size > 1) width.toFloat() / (items.size - 1) else 0f
        path.reset()
        items.forEachIndexed { i, item ->
            val fraction = if (range > 0) (price(item) - min) / range else 0.5
            val x = i * step
            val y = margin + lineHeight * (1 - fraction).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
