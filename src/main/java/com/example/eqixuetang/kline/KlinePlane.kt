/*
 * Shows one candle's open, high, low and close as one text on the left and its time on the right,
 * on a white, vertically centred row; each setter replaces only its own view's text.
 */
package com.example.eqixuetang.kline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the prices and date of the candle touched on the K-line chart.
 */
class KlinePlane @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val textPrices = TextView(context)
    private val textDate = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        // Zero width with weight 1 lets the prices take whatever width the date leaves.
        addView(textPrices, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(textDate)
    }

    @SuppressLint("SetTextI18n")
    fun setPrices(open: Double, max: Double, min: Double, close: Double) {
        textPrices.text = "开 $open  高 $max  低 $min  收 $close"
    }

    fun setDate(timeStamp: Long) {
        textDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(timeStamp))
    }
}
