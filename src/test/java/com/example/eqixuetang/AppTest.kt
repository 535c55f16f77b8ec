/*
 * Robolectric tests of the launcher and the video screen. The first checks that the launch intent
 * opens MainActivity, that Home shows first and that each tab click puts its own fragment in the
 * container. The second starts VideoActivity with title, date, url and image_url extras and checks
 * the two texts, the player's URL and that back finishes the screen.
 */
package com.example.eqixuetang

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.eqixuetang.ui.activity.MainActivity
import com.example.eqixuetang.ui.activity.VideoActivity
import com.example.eqixuetang.ui.fragment.BtExpertReviewFragment
import com.example.eqixuetang.ui.fragment.BtHomeFragment
import com.example.eqixuetang.ui.fragment.BtQuotesFragment
import com.example.eqixuetang.ui.fragment.BtStockFragment
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherShowsHomeAndEachTabItsFragment() {
        // The launch intent comes from the package manager, so this checks the manifest's launcher
        // entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        resetDatabase()
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Reads the class of the fragment that now fills R.id.container.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass
        assertEquals(BtHomeFragment::class.java, shown())
        // Home comes last, so switching back from another tab is checked too; mapOf keeps this
        // order.
        val tabs = mapOf(R.id.tab_quotes to BtQuotesFragment::class.java, R.id.tab_stock to BtStockFragment::class.java,
            R.id.tab_expert_review to BtExpertReviewFragment::class.java, R.id.tab_home to BtHomeFragment::class.java)
        for ((tab, fragment) in tabs) {
            activity.findViewById<View>(tab).performClick()
            // commit only schedules the transaction, so the main looper is idled before the check.
            shadowOf(activity.mainLooper).idle()
            assertEquals(fragment, shown())
        }
    }

    @Test
    fun videoShowsItsExtrasAndBackFinishes() {
        val intent = Intent(app, VideoActivity::class.java).putExtra("title", "铜价解读").putExtra("date", "2026-12-15")
            .putExtra("url", "http://v.example/a.mp4").putExtra("image_url", "http://v.example/a.png")
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        assertEquals(listOf("铜价解读", "2026-12-15"), listOf(R.id.text_video_title, R.id.text_video_date).map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals("http://v.example/a.mp4", activity.findViewById<JCVideoPlayerStandard>(R.id.video_view).url)
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
