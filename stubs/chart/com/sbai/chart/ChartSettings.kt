// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart

/**
 * Chart options, set Java-style. This stand-in draws no base lines, scale or indexes, so of all
 * the options it uses only how many points are visible at once.
 */
open class ChartSettings {
    internal var visiblePoints = 45
        private set

    fun setXAxis(xAxis: Int) {
        visiblePoints = xAxis
    }

    fun setBaseLines(baseLines: Int) {}

    fun setNumberScale(numberScale: Int) {}

    fun setIndexesType(indexesType: Int) {}

    fun setIndexesEnable(indexesEnable: Boolean) {}

    fun setIndexesBaseLines(indexesBaseLines: Int) {}
}
