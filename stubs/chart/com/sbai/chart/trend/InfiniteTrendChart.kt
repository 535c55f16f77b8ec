// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.trend

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.sbai.chart.ChartSettings
import com.sbai.chart.PriceChart
import com.sbai.chart.domain.TrendData

/** A price line that can be dragged sideways through its history. */
class InfiniteTrendChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PriceChart<TrendData>(context, attrs, { it.price }) {

    class Settings : ChartSettings()

    interface OnDragListener {
        fun onArriveLeft(theLeft: TrendData)
        fun onArriveRight(theRight: TrendData)
    }

    private var dragListener: OnDragListener? = null
    private var lastX = 0f
    private var pendingPoints = 0f

    fun setOnDragListener(listener: OnDragListener) {
        dragListener = listener
    }

    /** A finger moving right shows older points; a drag against either end tells the listener. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> pendingPoints = 0f
            MotionEvent.ACTION_MOVE -> {
                pendingPoints += pointsFor(event.x - lastX)
                val points = pendingPoints.toInt()
                pendingPoints -= points
                shift(-points)
                if (points > 0 && start == 0) dragListener?.onArriveLeft(data.first())
                else if (points < 0 && start == lastStart) dragListener?.onArriveRight(data.last())
            }
        }
        lastX = event.x
        return true
    }
}
