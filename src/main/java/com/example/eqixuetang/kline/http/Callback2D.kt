package com.example.eqixuetang.kline.http

import android.util.Log
import com.alibaba.fastjson.JSON
import java.lang.reflect.ParameterizedType

/**
 * Hands [onRespSuccessData] the data of a successful [Resp], parsed to the Resp type the subclass
 * names as T.
 */
abstract class Callback2D<T : Resp<D>, D> {

    abstract fun onRespSuccessData(data: D)

    /**
     * Parses [body] on the calling thread and returns what is to run on the main thread.
     */
    internal fun prepare(body: String): () -> Unit {
        val respType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val resp: T = JSON.parseObject(body, respType)
        return {
            @Suppress("UNCHECKED_CAST")
            if (resp.code == 0) onRespSuccessData(resp.data as D)
            else Log.w("Callback2D", "request failed: ${resp.code} ${resp.msg}")
        }
    }
}
