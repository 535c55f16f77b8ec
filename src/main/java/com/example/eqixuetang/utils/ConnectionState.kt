/*
 * Reports whether the active network is connected, through the one instance from getInstance; with
 * no active network the answer is false.
 */
package com.example.eqixuetang.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectionState private constructor() {

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private val instance = ConnectionState()

        @JvmStatic
        fun getInstance() = instance
    }
}
