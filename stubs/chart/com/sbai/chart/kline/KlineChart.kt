// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.kline

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sbai.chart.ChartSettings
import com.sbai.chart.ChartWindow
import com.sbai.chart.PriceLine
import com.sbai.chart.domain.KlineViewData

/** Candles, drawn here as a line of close prices; touching reports the candle under the finger. */
class KlineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    class Settings : ChartSettings()

    interface OnTouchLinesAppearListener {
        fun onAppear(theFocus: KlineViewData, thePrevious: KlineViewData, isLeft: Boolean)
        fun onDisappear()
    }

    private val data = ArrayList<KlineViewData>()
    private val window = ChartWindow()
    private val line = PriceLine(resources.displayMetrics.density)
    private var settings = Settings()
    private var touchLinesListener: OnTouchLinesAppearListener? = null
    private var dayLineMode = false

    fun setSettings(settings: Settings) {
        this.settings = settings
        window.setCapacity(settings.xAxis)
        invalidate()
    }

    fun setOnTouchLinesAppearListener(listener: OnTouchLinesAppearListener) {
        touchLinesListener = listener
    }

    /** Only a mode flag in this stand-in. */
    fun setDayLine(dayLine: Boolean) {
        dayLineMode = dayLine
    }

    fun initWithData(data: List<KlineViewData>) {
        this.data.clear()
        this.data.addAll(data)
        window.reset(this.data.size, settings.xAxis)
        invalidate()
    }

    fun addHistoryData(data: List<KlineViewData>) {
        if (data.isEmpty()) return
        this.data.addAll(0, data)
        window.prepend(data.size)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = window.indexAt(event.x, width)
                val focus = data[index]
                val previous = if (index > 0) data[index - 1] else focus
                touchLinesListener?.onAppear(focus, previous, event.x < width / 2f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchLinesListener?.onDisappear()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        line.draw(canvas, width, height, data.subList(window.start, window.end)) { it.closePrice }
    }
}
