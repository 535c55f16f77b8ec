package com.example.eqixuetang

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.example.eqixuetang.model.MyStockDatabase
import com.example.eqixuetang.ui.activity.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The stand-in server, reached through the JVM proxy setting as the app reaches it. */
object StandIn {
    /**
     * One temporary directory serves the whole JVM run.
     */
    val dataDir: File = Files.createTempDirectory("standin").toFile()

    /**
     * The server starts on first use of StandIn. The proxy port is read back from the server
     * rather than fixed.
     */
    init {
        val server = StandInServer.start(0, dataDir.toPath())
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
    }

    fun page(url: String, html: String) =
        File(dataDir, "pages/" + url.substringAfter("://").let { if (it.endsWith("/")) it + "index.html" else it })
            .apply { parentFile!!.mkdirs() }.writeText(html)

    /**
     * Each call replaces the whole market file.
     */
    fun market(text: String) = File(dataDir, "market.txt").writeText(text.trimIndent())
}

/**
 * Builds one list item of the news markup, with the image block only when an image is given.
 */
fun newsItem(title: String, time: String, link: String, image: String? = null) =
    "<li>" + (image?.let { "<div class=\"image\"><img src=\"$it\"></div>" } ?: "") +
            "<div class=\"text\"><p><a href=\"$link\">$title</a></p><p>summary</p><p>$time</p></div></li>"

fun newsPage(vararg items: String) = "<html><body><ul id=\"newsListContent\">${items.joinToString("")}</ul></body></html>"

/** Runs the main looper, with the clock moving, until [done] holds; background work goes on meanwhile. */
fun idleUntil(done: () -> Boolean) {
    // 1000 rounds of 20 ms looper time and 10 ms real sleep allow about ten real seconds before
    // the test fails.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/**
 * Clicking the tab and idling leaves the chosen tab shown before the caller looks at it.
 */
fun launchMain(tabId: Int = R.id.tab_home): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.findViewById<View>(tabId).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * Each call takes the next started intent off the shadow's queue, or returns null when none is
 * left.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/**
 * Returns false when no dialog has been made at all.
 */
fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

/** The texts of the visible text views in this view, in layout order. */
fun View.texts(): List<String> = if (visibility != View.VISIBLE) emptyList() else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
else listOfNotNull((this as? android.widget.TextView)?.text?.toString())

/** Forgets the database instance of the previous test, whose files are gone. */
fun resetDatabase() = MyStockDatabase::class.java.getDeclaredField("instance").run {
    // Reaches the private static field by reflection, closes the old database, then clears the
    // field.
    isAccessible = true
    (get(null) as MyStockDatabase?)?.close()
    set(null, null)
}
