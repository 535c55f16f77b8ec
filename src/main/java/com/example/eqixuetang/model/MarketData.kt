/*
 * Holds a product's nullable code, exchange code and name.
 */
package com.example.eqixuetang.model

class MarketData {
    var code: String? = null
    var exchangeCode: String? = null
    var name: String? = null
}
