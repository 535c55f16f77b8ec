// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart.domain

/** One candle. Filled by fastjson. */
class KlineViewData : Comparable<KlineViewData> {
    var openPrice: Double = 0.0
    var maxPrice: Double = 0.0
    var minPrice: Double = 0.0
    var closePrice: Double = 0.0
    var timeStamp: Long = 0

    override fun compareTo(other: KlineViewData): Int = timeStamp.compareTo(other.timeStamp)
}
