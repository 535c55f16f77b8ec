package com.example.eqixuetang.model

/**
 * One product of the code package.
 */
class FuturesTypeData(var code: String = "", var name: String = "")
