package com.example.eqixuetang.kline.http

/**
 * The market API's answer: code 0 means success and data holds the result.
 */
class Resp<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
