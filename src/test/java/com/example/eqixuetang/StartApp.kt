package com.example.eqixuetang

import android.widget.ListView
import com.example.eqixuetang.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.nio.file.Paths

/**
 * The start (see README): opens the launcher activity under Robolectric against the stand-in
 * server with stubs/data and prints what the first screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StandInServer.start(0, Paths.get("stubs/data"))
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val news = activity.findViewById<ListView>(R.id.listView)
        idleUntil { news.adapter.count > 0 && news.childCount == news.adapter.count }
        println("=== ${activity.javaClass.simpleName} ===")
        activity.window.decorView.texts().forEach { println(it) }
        server.stop()
    }
}
