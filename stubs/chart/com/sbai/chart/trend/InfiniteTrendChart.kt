// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.trend

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sbai.chart.ChartSettings
import com.sbai.chart.ChartWindow
import com.sbai.chart.PriceLine
import com.sbai.chart.domain.TrendData

/** A price line that can be dragged sideways through its history. */
class InfiniteTrendChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    class Settings : ChartSettings()

    interface OnDragListener {
        fun onArriveLeft(theLeft: TrendData)
        fun onArriveRight(theRight: TrendData)
    }

    private val data = ArrayList<TrendData>()
    private val window = ChartWindow()
    private val line = PriceLine(resources.displayMetrics.density)
    private var settings = Settings()
    private var dragListener: OnDragListener? = null
    private var lastX = 0f
    private var pendingPoints = 0f

    fun setSettings(settings: Settings) {
        this.settings = settings
        window.setCapacity(settings.xAxis)
        invalidate()
    }

    fun setOnDragListener(listener: OnDragListener) {
        dragListener = listener
    }

    fun initWithData(data: List<TrendData>) {
        this.data.clear()
        this.data.addAll(data)
        window.reset(this.data.size, settings.xAxis)
        invalidate()
    }

    fun addHistoryData(data: List<TrendData>) {
        if (data.isEmpty()) return
        this.data.addAll(0, data)
        window.prepend(data.size)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                pendingPoints = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                drag(event.x - lastX)
                lastX = event.x
            }
        }
        return true
    }

    /** Finger moving right (dx > 0) shows older points. */
    private fun drag(dx: Float) {
        pendingPoints += window.pointsFor(dx, width)
        val points = pendingPoints.toInt()
        if (points == 0) return
        pendingPoints -= points
        val oldStart = window.start
        window.shift(-points)
        if (window.start != oldStart) invalidate()
        if (points > 0 && window.start == 0) {
            dragListener?.onArriveLeft(data.first())
        } else if (points < 0 && window.start == window.lastStart) {
            dragListener?.onArriveRight(data.last())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        line.draw(canvas, width, height, data.subList(window.start, window.end)) { it.price }
    }
}
