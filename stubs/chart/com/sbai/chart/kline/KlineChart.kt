// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.kline

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.sbai.chart.ChartSettings
import com.sbai.chart.PriceChart
import com.sbai.chart.domain.KlineViewData

/** Candles, drawn here as a line of close prices; touching reports the candle under the finger. */
class KlineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PriceChart<KlineViewData>(context, attrs, { it.closePrice }) {

    class Settings : ChartSettings()

    interface OnTouchLinesAppearListener {
        fun onAppear(theFocus: KlineViewData, thePrevious: KlineViewData, isLeft: Boolean)
        fun onDisappear()
    }

    private var touchLinesListener: OnTouchLinesAppearListener? = null
    private var dayLine = false

    fun setOnTouchLinesAppearListener(listener: OnTouchLinesAppearListener) {
        touchLinesListener = listener
    }

    /** Day candles; only a flag here, as this stand-in draws every kind of candle alike. */
    fun setDayLine(dayLine: Boolean) {
        this.dayLine = dayLine
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = start + pointsFor(event.x).toInt().coerceIn(0, shown - 1)
                val previous = data[maxOf(index - 1, 0)]
                touchLinesListener?.onAppear(data[index], previous, event.x < width / 2f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchLinesListener?.onDisappear()
        }
        return true
    }
}
