// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.domain

/** One price point; [time] is epoch millis as a decimal string. Filled by fastjson. */
class TrendData : Comparable<TrendData> {
    var time: String? = null
    var price: Double = 0.0

    /** Orders by time as a number; a null or unparsable time sorts first. */
    override fun compareTo(other: TrendData): Int =
        compareValues(time?.toLongOrNull(), other.time?.toLongOrNull())
}
