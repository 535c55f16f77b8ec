package com.example.eqixuetang.kline.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

object Api {
    /**
     * Where the market API lives.
     */
    var baseUrl = "http://market.api.example/api/market/"

    private var ready = false
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Must run before any request; this client keeps no cache or files, so the folders are unused.
     */
    fun init(cacheDir: File, filesDir: File) {
        ready = true
    }

    internal fun get(pathAndQuery: String) = Request(baseUrl + pathAndQuery)

    class Request internal constructor(private val url: String) {
        private var tag: Any? = null
        private var callback: Callback2D<*, *>? = null

        fun tag(tag: Any): Request {
            this.tag = tag
            return this
        }

        fun callback(callback: Callback2D<*, *>): Request {
            this.callback = callback
            return this
        }

        /**
         * GETs the URL off the main thread and hands the answer to the callback on the main thread.
         * A failed request is logged under its tag.
         */
        fun fireFreely() {
            check(ready) { "Api.init must run before a request" }
            executor.execute {
                try {
                    val body = URL(url).readText()
                    val deliver = callback?.prepare(body) ?: return@execute
                    mainHandler.post(deliver)
                } catch (e: Exception) {
                    Log.e("Api", "$tag: $url failed", e)
                }
            }
        }
    }
}
