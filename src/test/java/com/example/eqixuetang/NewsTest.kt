/*
 * Robolectric tests of the news screens: Home's banner, list and entries, login, the risk notice,
 * the outer-disk and more-news lists, expert reviews and the article screen, plus the offline and
 * failed-request paths. A list test hands StandIn.page a URL with its HTML, starts the screen,
 * waits through loadedList for the expected row count, then checks the rows and the article a tap
 * opens. assertOpensArticle compares that article intent's title, time, content and type extras.
 */
package com.example.eqixuetang

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.example.eqixuetang.ui.activity.*
import com.example.eqixuetang.utils.EPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * Home and the more-news screen both list this page.
     */
    private val home = "http://futures.eastmoney.com/a/cqhdd.html"
    /**
     * Extras in the order in which assertOpensArticle compares them with its expected values.
     */
    private val extras = listOf("title", "time", "content", "type")

    /**
     * Puts each pair in as a string extra and runs the activity through create, start and resume.
     */
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(cls, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * The condition holds only at an exact count, so too many rows fail it just as too few do.
     */
    private fun loadedList(activity: Activity, rows: Int) =
        activity.findViewById<ListView>(R.id.listView).also { list -> idleUntil { list.adapter.count == rows } }

    private fun assertOpensArticle(list: ListView, position: Int, vararg expected: String) {
        // Clicking the position with a null view and the position as id starts the next activity,
        // which must be InfoDetailsActivity.
        list.performItemClick(null, position, position.toLong())
        val intent = nextStarted()!!
        assertEquals(InfoDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(expected.toList(), extras.map { intent.getStringExtra(it) })
    }

    @Test
    fun homeShowsBannerAndScrapedNewsAndOpensArticle() {
        // Only the first item carries an image URL.
        StandIn.page(home, newsPage(newsItem("铜价走高", "12-15 09:30", "http://a.example/1", "http://a.example/1.png"),
            newsItem("金价回落", "12-14 21:10", "http://a.example/2")))
        val activity = launchMain()
        val banner = activity.findViewById<ImageView>(R.id.banner)
        assertEquals(R.drawable.home_banner, shadowOf(banner.drawable).createdFromResId)
        val list = loadedList(activity, 2)
        // By the time the rows are in, dialogShowing must be false.
        assertFalse(dialogShowing())
        assertEquals(listOf("金价回落", "12-14 21:10"), list.adapter.getView(1, null, list).texts())
        // Home's articles open with type 6, the same type the message-decision entry gets.
        assertOpensArticle(list, 1, "金价回落", "12-14 21:10", "http://a.example/2", "6")
    }

    @Test
    fun homeEntriesNeedLoginThenOpenTheirScreens() {
        val activity = launchMain()
        // Without a stored phone, an entry starts LoginActivity and nothing after it.
        activity.findViewById<View>(R.id.text_BeginnerGuide).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(null, nextStarted())
        // Setting the phone directly signs in for the rest of this test.
        EPreference.get().phone = "13800000000"
        // Each entry maps to its screen, the type extra it sends and the title that screen shows,
        // with null where no title is checked.
        val entries = mapOf(
            R.id.text_BeginnerGuide to Triple(FuturesStartActivity::class.java, "0", "新手入门"),
            R.id.text_AdvancedKnowledge to Triple(GoldFuturesActivity::class.java, "1", "进阶知识"),
            R.id.text_FuturesType to Triple(FuturesTypeActivity::class.java, "2", "期货品种"),
            R.id.text_RiskNotification to Triple(RiskNotificationActivity::class.java, "3", null),
            R.id.linear_ExchangeRateMarket to Triple(ExchangeRateActivity::class.java, "5", "汇率行情"),
            R.id.linear_MessageDecision to Triple(OuterDiskActivity::class.java, "6", null),
            R.id.text_more to Triple(NewsMoreActivity::class.java, "9", null),
            R.id.image_more to Triple(NewsMoreActivity::class.java, "9", null),
        )
        for ((id, entry) in entries) {
            activity.findViewById<View>(id).performClick()
            val intent = nextStarted()!!
            assertEquals(entry.first.name, intent.component!!.className)
            assertEquals(entry.second, intent.getStringExtra("type"))
            // A new instance of the target, started with the same type, is read for its title
            // text.
            entry.third?.let { assertEquals(listOf(it), start(entry.first, "type" to entry.second).findViewById<View>(R.id.title_name).texts()) }
        }
    }

    @Test
    fun loginRefusesBlankPhoneAndStoresIt() {
        val activity = start(LoginActivity::class.java)
        // Spaces are trimmed away, so the first click must toast, store nothing and keep the
        // screen open.
        activity.findViewById<EditText>(R.id.edit_phone).setText("  ")
        activity.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入手机号", toast())
        assertEquals("", EPreference.get().phone)
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.edit_phone).setText("13800000000")
        activity.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("13800000000", EPreference.get().phone)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun riskNotificationShowsTheNotice() {
        val activity = start(RiskNotificationActivity::class.java, "type" to "3")
        assertEquals(activity.getString(R.string.risk_notification), activity.findViewById<TextView>(R.id.text_content).text.toString())
    }

    @Test
    fun outerDiskPicksPageAndTitleByType() {
        // Type 7 and type 6 each read their own page and set their own title.
        StandIn.page("http://futures.eastmoney.com/news/cwpsd.html", newsPage(
            newsItem("欧美股市", "t1", "http://a.example/e1", "http://a.example/e1.png"), newsItem("美元走弱", "t2", "http://a.example/e2")))
        StandIn.page("http://futures.eastmoney.com/a/cjczs.html", newsPage(newsItem("政策解读", "t3", "http://a.example/d1")))
        val europe = start(OuterDiskActivity::class.java, "type" to "7")
        assertEquals(listOf("欧美市场"), europe.findViewById<View>(R.id.title_name).texts())
        val list = loadedList(europe, 2)
        // A row with an image URL shows its image view; a row without one hides it as GONE.
        assertEquals(View.VISIBLE, list.adapter.getView(0, null, list).findViewById<View>(R.id.image).visibility)
        assertEquals(View.GONE, list.adapter.getView(1, null, list).findViewById<View>(R.id.image).visibility)
        // Articles carry the screen's own type: 7 here, and 6 for the second screen.
        assertOpensArticle(list, 1, "美元走弱", "t2", "http://a.example/e2", "7")
        val decision = start(OuterDiskActivity::class.java, "type" to "6")
        assertEquals(listOf("消息决策"), decision.findViewById<View>(R.id.title_name).texts())
        assertOpensArticle(loadedList(decision, 1), 0, "政策解读", "t3", "http://a.example/d1", "6")
    }

    @Test
    fun newsMoreListsTheNewsAndOpensArticle() {
        StandIn.page(home, newsPage(newsItem("白糖偏强", "t4", "http://a.example/s1")))
        // Started with type 9, this screen still opens articles with type 6.
        val list = loadedList(start(NewsMoreActivity::class.java, "type" to "9"), 1)
        assertEquals(listOf("白糖偏强", "t4"), list.adapter.getView(0, null, list).texts())
        assertOpensArticle(list, 0, "白糖偏强", "t4", "http://a.example/s1", "6")
    }

    @Test
    fun expertReviewsKeepOnlyEntriesWithLinkTimeAndAvatar() {
        // An empty avatar drops the avatar block entirely, while an empty link or time leaves an
        // empty href or text.
        fun item(link: String, time: String, avatar: String) = "<div class=\"item udv-clearfix\">" +
                (if (avatar.isEmpty()) "" else "<div class=\"avatar\"><img src=\"$avatar\"></div>") +
                "<div class=\"content\"><div class=\"c-title\"><a href=\"$link\">$link 点评</a></div>" +
                "<div class=\"brief\"><a href=\"$link\">$time</a></div>" +
                "<div class=\"c-footer udv-clearfix\"><p class=\"source\">新浪</p></div></div></div>"
        // Four reviews: complete, without link, without time and without avatar; only the complete
        // one may be listed.
        StandIn.page("http://finance.sina.com.cn/zl/future/", "<div id=\"list\">" +
                item("http://a.example/r1", "12-15", "http://a.example/p.png") + item("", "12-15", "http://a.example/p.png") +
                item("http://a.example/r3", "", "http://a.example/p.png") + item("http://a.example/r4", "12-15", "") + "</div>")
        val list = loadedList(launchMain(R.id.tab_expert_review), 1)
        // The review's title is its link text, and its article opens with type 10.
        assertOpensArticle(list, 0, "http://a.example/r1 点评", "12-15", "http://a.example/r1", "10")
    }

    @Test
    fun articleShowsTitleTimeAndLoadsItsUrl() {
        val activity = start(InfoDetailsActivity::class.java, "title" to "铜价走高", "time" to "12-15", "content" to "http://a.example/1")
        assertEquals(listOf("铜价走高", "12-15"), listOf(R.id.text_title, R.id.text_time).map { activity.findViewById<TextView>(it).text.toString() })
        assertEquals("http://a.example/1", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /**
     * Not a test itself: the offline and failed-request tests call it after setting up their
     * failure. lazy leaves launching Main to the first screen's turn, after ShadowToast.reset, so
     * Home's own toast is the one caught there.
     */
    private fun eachListScreenDismissesItsDialogAndSaysTheNetworkIsPoor() {
        // The tabs are opened from one main screen once Home has ended, so no late toast of Home's
        // stands for a tab's own.
        val main by lazy { launchMain() }
        val tab = { id: Int -> main.findViewById<View>(id).performClick() }
        // Home, Quotes and Expert reviews share one Main; the outer-disk screen gets type 7 and
        // the more-news screen gets no extra.
        val screens = listOf<() -> Unit>(
            { main }, { tab(R.id.tab_quotes) }, { tab(R.id.tab_expert_review) },
            { start(OuterDiskActivity::class.java, "type" to "7") }, { start(NewsMoreActivity::class.java) })
        for (screen in screens) {
            ShadowToast.reset()
            screen()
            // Waits for any toast, then requires the dialog to be gone and the toast to be the
            // poor-network text.
            idleUntil { toast() != null }
            assertFalse(dialogShowing())
            assertEquals("当前网络状态不太好！", toast())
        }
    }

    @Test
    fun everyListScreenOfflineDismissesItsDialogAndSaysSo() {
        val app = RuntimeEnvironment.getApplication()
        // A null active network makes ConnectionState.isNetworkConnected return false on every
        // screen.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        eachListScreenDismissesItsDialogAndSaysTheNetworkIsPoor()
    }

    @Test
    fun everyListScreenWhoseRequestFailsDismissesItsDialogAndSaysSo() {
        StandIn.dataDir // the stand-in sets the proxy as it starts
        // Saves the proxy port that StandIn set, so finally can point later tests back at it.
        val serverPort = System.getProperty("http.proxyPort")
        // A port that nothing listens on: every request fails to connect.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            eachListScreenDismissesItsDialogAndSaysTheNetworkIsPoor()
        } finally {
            System.setProperty("http.proxyPort", serverPort)
        }
    }
}
