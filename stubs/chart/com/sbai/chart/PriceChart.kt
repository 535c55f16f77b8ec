// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** What both charts share: their data, oldest first, the part of it on show and a line of its prices. */
abstract class PriceChart<T> internal constructor(
    context: Context,
    attrs: AttributeSet?,
    private val priceOf: (T) -> Double
) : View(context, attrs) {
    internal val data = ArrayList<T>()
    private var capacity = 45
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.rgb(0x33, 0x88, 0xEE)
    }

    /** The points on show are data[start, start + shown). */
    internal var start = 0
        private set
    internal val shown get() = minOf(capacity, data.size)
    internal val lastStart get() = data.size - shown

    fun setSettings(settings: ChartSettings) {
        capacity = maxOf(settings.visiblePoints, 1)
        shift(0)
    }

    /** New data: the newest points are shown. */
    fun initWithData(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        start = lastStart
        invalidate()
    }

    /** Older points go in front; the same points stay on show. */
    fun addHistoryData(data: List<T>) {
        this.data.addAll(0, data)
        shift(data.size)
    }

    internal fun shift(points: Int) {
        start = (start + points).coerceIn(0, lastStart)
        invalidate()
    }

    /** How many points a distance of [dx] pixels spans. */
    internal fun pointsFor(dx: Float) = dx * shown / maxOf(width, 1)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shown < 2) return
        val prices = data.subList(start, start + shown).map(priceOf)
        val min = prices.min()
        val range = prices.max() - min
        val path = Path()
        prices.forEachIndexed { i, price ->
            val x = i * width / (shown - 1f)
            val y = height * (if (range > 0) 1 - (price - min) / range else 0.5).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
