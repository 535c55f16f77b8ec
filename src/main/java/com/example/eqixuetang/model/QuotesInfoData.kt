package com.example.eqixuetang.model

/**
 * A quote server answer: its first item is the product's current quote.
 */
class QuotesInfoData {
    var data: List<Item> = ArrayList()

    class Item {
        var current: Double = 0.0
        var high: Double = 0.0
        var low: Double = 0.0
        var total_amount: Double = 0.0
        var y_close: Double = 0.0
    }
}
