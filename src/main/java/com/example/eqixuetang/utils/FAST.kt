package com.example.eqixuetang.utils

import com.alibaba.fastjson.JSON

/**
 * JSON to beans, through fastjson.
 */
object FAST {
    @JvmStatic
    fun <T> parseObject(text: String, clazz: Class<T>): T = JSON.parseObject(text, clazz)

    @JvmStatic
    fun <T> parseArray(text: String, clazz: Class<T>): MutableList<T> = JSON.parseArray(text, clazz)
}
