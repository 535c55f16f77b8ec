/*
 * Builds the market API's GET requests as query strings appended to Api.baseUrl through Api.get;
 * code, exchangeCode and type are percent-encoded.
 */
package com.example.eqixuetang.kline.http

import android.net.Uri

/**
 * The market API's requests. An endTime comes already encoded; none asks for the newest page.
 */
object Apic {
    fun reqSingleMarket(code: String?, exchangeCode: String?) =
        Api.get("single?code=${encode(code)}&exchangeCode=${encode(exchangeCode)}")

    fun reqTrendData(code: String?, exchangeCode: String, endTime: String?) =
        Api.get("trend?code=${encode(code)}&exchangeCode=${encode(exchangeCode)}&endTime=${endTime ?: ""}")

    fun reqKlineMarket(code: String?, exchangeCode: String, type: String, endTime: String?) =
        Api.get(
            "kline?code=${encode(code)}&exchangeCode=${encode(exchangeCode)}" +
                    "&type=${encode(type)}&endTime=${endTime ?: ""}"
        )

    /**
     * A null value becomes an empty parameter, so a null code gives code= in the query.
     */
    private fun encode(value: String?) = Uri.encode(value ?: "")
}
