// Stand-in for the `com.sbai.chart` chart renderer, which is not available;
// it keeps the data and raises the listeners the app uses, and draws only a
// plain line of the prices.

package com.sbai.chart

/** Chart options, set Java-style through the set... functions. */
open class ChartSettings {
    private var baseLinesValue = 5
    private var numberScaleValue = 2
    private var xAxisValue = 45
    private var indexesTypeValue = 0
    private var indexesEnableValue = false
    private var indexesBaseLinesValue = 2

    val baseLines: Int get() = baseLinesValue
    val numberScale: Int get() = numberScaleValue

    /** How many points are visible at once. */
    val xAxis: Int get() = xAxisValue
    val indexesType: Int get() = indexesTypeValue
    val indexesEnable: Boolean get() = indexesEnableValue
    val indexesBaseLines: Int get() = indexesBaseLinesValue

    fun setBaseLines(baseLines: Int) {
        baseLinesValue = baseLines
    }

    fun setNumberScale(numberScale: Int) {
        numberScaleValue = numberScale
    }

    fun setXAxis(xAxis: Int) {
        xAxisValue = xAxis
    }

    fun setIndexesType(indexesType: Int) {
        indexesTypeValue = indexesType
    }

    fun setIndexesEnable(indexesEnable: Boolean) {
        indexesEnableValue = indexesEnable
    }

    fun setIndexesBaseLines(indexesBaseLines: Int) {
        indexesBaseLinesValue = indexesBaseLines
    }
}
