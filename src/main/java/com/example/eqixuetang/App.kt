package com.example.eqixuetang

import android.app.Application
import com.songbai.apparms.utils.Utils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // ToastUtil, EPreference and the list adapters read the context from Utils.
        Utils.init(this)
    }
}
