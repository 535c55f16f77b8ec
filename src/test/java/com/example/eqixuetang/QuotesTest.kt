package com.example.eqixuetang

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.example.eqixuetang.kline.TabLayout
import com.example.eqixuetang.model.MyStockData
import com.example.eqixuetang.model.MyStockDatabase
import com.example.eqixuetang.ui.activity.QuotesInfoActivity
import com.example.eqixuetang.utils.EPreference
import com.sbai.chart.kline.KlineChart
import com.sbai.chart.trend.InfiniteTrendChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuotesTest {
    /**
     * One application context serves the DAO, the preferences and the activities of a test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter rather than a stored value, so it looks the database up again on each use,
     * after setUp has cleared the instance kept by the previous test.
     */
    private val dao get() = MyStockDatabase.getInstanceAllowMain(app).myStockDao
    /**
     * This is the preferences file the quote screen and the watchlist share. The tests read its
     * N0Id, N0deleteStatus, typeDeleteRightView and nameDeleteRightView entries.
     */
    private val prefs get() = app.getSharedPreferences("addOrDeleteStock", Context.MODE_PRIVATE)
    /**
     * These are the extras a type "0" quote carries. Clicking the first list row must send exactly
     * these. A price of 105 against a close of 100 gives the 5.000 change and 5.00% rise the
     * header tests expect, and id -1 becomes the id of the stored watchlist row.
     */
    private val quote = arrayOf("type" to "0", "id" to "-1", "code" to "C0", "name" to "N0", "price" to "105.0",
        "close" to "100.0", "high" to "105.0", "low" to "105.0", "total_amount" to "2.0")

    /** Products C0..C19 closing at 100 the day before; the last trade is up, down or flat by turns. */
    private fun quoteMarket(withoutTrades: Int = -1) = StandIn.market((0 until 20).joinToString("\n") { i ->
        "product C$i N$i" + if (i == withoutTrades) "" else
            "\ntrade C$i 2026-12-14T10:00:00Z 100 1\ntrade C$i 2026-12-15T10:00:00Z ${listOf(105, 95, 100)[i % 3]} 2"
    })

    /** The quoted product C0 with these trades, and a product of its own beside it. */
    private fun chartMarket(trades: List<String>) =
        StandIn.market("product C0 N0\nproduct C1 N1\ntrade C1 2026-12-15T10:00:00Z 1 1\n" + trades.joinToString("\n") { "trade C0 $it 1" })

    /**
     * Builds the activity through create, start and resume with only string extras, and returns
     * the resumed instance.
     */
    private fun open(vararg extras: Pair<String, String>): QuotesInfoActivity = Robolectric.buildActivity(
        QuotesInfoActivity::class.java, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * Reads a TextView by id as a plain string.
     */
    private fun QuotesInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the right-hand text of the title bar, which TitleBar adds as its second child after
     * the title.
     */
    private fun QuotesInfoActivity.rightView() = (findViewById<ViewGroup>(R.id.title_name)).getChildAt(1) as TextView

    /**
     * Sends an event at (x, 10) with zero down and event times. The returned flag says whether the
     * view took it, which idleUntil uses as a sign that the chart holds data.
     */
    private fun touch(view: View, action: Int, x: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))

    /**
     * Each test starts with a fresh database instance, because the files behind the previous one
     * are gone.
     */
    @Before
    fun setUp() = resetDatabase()

    /**
     * The products rise, fall and stay flat by turns, because the last trade of product i is
     * picked by i % 3.
     */
    @Test
    fun quotesListShowsPricesAndChangesThenOpensTheQuote() {
        quoteMarket()
        val activity = launchMain(R.id.tab_quotes)
        val list = activity.findViewById<ListView>(R.id.listView)
        // The closing of the loading dialog is taken as the end of the quote load.
        idleUntil { !dialogShowing() }
        // Fifteen rows are expected. N5 to N9 are not listed, although the market holds them.
        assertEquals((0..4).map { "N$it" } + (10..19).map { "N$it" }, (0 until list.adapter.count).map { list.adapter.getView(it, null, list).texts()[0] })
        // The colours are green for a rise, red for a fall and black for no change, in row order.
        val colors = listOf(R.color.textColorGreen, R.color.red, R.color.black).map { activity.resources.getColor(it) }
        for (row in 0..2) {
            val change = list.adapter.getView(row, null, list).findViewById<TextView>(R.id.text_QuoteChange)
            // Rows 0, 1 and 2 are C0, C1 and C2, last traded at 105, 95 and 100 against a close of
            // 100. The expected change is therefore (last − 100) / 100, for example (95 − 100) /
            // 100 = -5.00%.
            assertEquals(listOf("105.0", "95.0", "100.0")[row], list.adapter.getView(row, null, list).texts()[1])
            assertEquals(listOf("5.00%", "-5.00%", "0.00%")[row], change.text.toString())
            assertEquals(colors[row], change.currentTextColor)
        }
        // Tapping the first row must start the quote screen with every extra of quote and its
        // value.
        list.performItemClick(null, 0, 0)
        val intent = nextStarted()!!
        assertEquals(QuotesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals(quote.toList(), quote.map { it.first to intent.getStringExtra(it.first) })
    }

    @Test
    fun aFailedQuoteEndsTheLoadAndRowsStayUntappable() {
        // Product C3 has no trades, so its quote cannot be served.
        quoteMarket(withoutTrades = 3)
        val list = launchMain(R.id.tab_quotes).findViewById<ListView>(R.id.listView)
        // The list still ends with 15 rows, and the dialog must close even though one quote
        // failed.
        idleUntil { list.adapter.count == 15 && !dialogShowing() }
        assertEquals("当前网络状态不太好！", toast())
        list.performItemClick(null, 0, 0)
        // After the failed load, tapping a row starts nothing.
        assertEquals(null, nextStarted())
    }

    @Test
    fun quoteHeaderComesFromTheQuoteServerAndNeedsLoginToAdd() {
        quoteMarket()
        val activity = open(*quote)
        // The header is known to be loaded once the current price from the server reaches 105.0.
        idleUntil { activity.text(R.id.nowNum) == "105.0" }
        // The change 5.000 is 105 − 100 to three places, and 5.00% is that change over the close
        // of 100.
        assertEquals(listOf("高  105.0", "低  105.0", "24h  2.0", "5.000", "5.00%"),
            listOf(R.id.text_high, R.id.text_low, R.id.text_total_amount, R.id.updownNum, R.id.updownper).map { activity.text(it) })
        assertEquals(activity.resources.getColor(R.color.textColorGreen), activity.findViewById<TextView>(R.id.updownper).currentTextColor)
        // With no phone stored in EPreference, the right view stays hidden.
        assertEquals(View.GONE, activity.rightView().visibility)
    }

    @Test
    fun rightViewAddsDeletesAndAddsAgainAfterAWatchlistDelete() {
        // A stored phone makes the right view available.
        EPreference.get().phone = "13800000000"
        val adding = open(*quote).rightView()
        assertEquals("加自选", adding.text.toString())
        adding.performClick()
        // Adding stores one row under the quote's own id, -1.
        assertEquals(listOf(-1 to "N0"), dao.allMyStocks.map { it.id to it.name })
        // After an add, N0Id and typeDeleteRightView are true, and the name is kept for the
        // watchlist to read.
        assertEquals(listOf(true, true, "N0"), listOf(prefs.getBoolean("N0Id", false), prefs.getBoolean("typeDeleteRightView", false), prefs.getString("nameDeleteRightView", "")))
        assertEquals("添加成功!", toast())
        // A second quote, N1 with id -2, is added. allMyStocks is in id order, so index 0 is N1 at
        // -2, and the delete that follows leaves only N0 stored.
        open(*quote.map { if (it.first == "name") "name" to "N1" else if (it.first == "id") "id" to "-2" else it }.toTypedArray()).rightView().performClick()
        dao.delete(dao.allMyStocks[0])

        val deleting = open(*quote)
        // Because N0 is still stored, the same screen now offers to delete it.
        assertEquals("删自选", deleting.rightView().text.toString())
        deleting.rightView().performClick()
        assertTrue(dao.allMyStocks.isEmpty())
        // A delete clears both flags but leaves the name, so the watchlist knows which row went.
        assertEquals(listOf(false, false, "N0"), listOf(prefs.getBoolean("N0Id", true), prefs.getBoolean("typeDeleteRightView", true), prefs.getString("nameDeleteRightView", "")))
        // Deleting also finishes the quote screen.
        assertTrue(deleting.isFinishing)

        // These flags are the state a delete from the watchlist leaves behind. With them set, the
        // screen offers to add the quote again.
        prefs.edit().putBoolean("N0Id", true).putBoolean("N0deleteStatus", true).commit()
        val again = open(*quote)
        assertEquals("加自选", again.rightView().text.toString())
        again.rightView().performClick()
        assertEquals(listOf(-1 to "N0"), dao.allMyStocks.map { it.id to it.name })
        // Adding, unlike deleting, keeps the screen open.
        assertFalse(again.isFinishing)
    }

    @Test
    fun watchlistQuoteShowsItsExtrasAndDeletesItsRow() {
        EPreference.get().phone = "13800000000"
        // A watchlist row with id 3 stands for the quote opened below.
        dao.insert(MyStockData(3, "N0", "105.0", "100.0", "0.05", "105.0", "95.0", "2.0"))
        // Type "1" extras fill the header straight from the intent, so this test writes no market
        // data.
        val activity = open("type" to "1", "id" to "3", "name" to "N0", "current" to "105.0", "close" to "100.0",
            "upDown" to "-0.0500", "high" to "105.0", "low" to "95.0", "total_amount" to "2.0")
        // An upDown of -0.0500 shows as -5.00%, while updownNum still reads 5.000, the current
        // price minus the close.
        assertEquals(listOf("105.0", "高  105.0", "低  95.0", "24h  2.0", "5.000", "-5.00%"),
            listOf(R.id.nowNum, R.id.text_high, R.id.text_low, R.id.text_total_amount, R.id.updownNum, R.id.updownper).map { activity.text(it) })
        // The falling change is drawn red.
        assertEquals(activity.resources.getColor(R.color.red), activity.findViewById<TextView>(R.id.updownper).currentTextColor)
        assertEquals("删自选", activity.rightView().text.toString())
        activity.rightView().performClick()
        assertTrue(dao.allMyStocks.isEmpty())
        assertEquals(listOf(false, false, "N0"), listOf(prefs.getBoolean("N0Id", true), prefs.getBoolean("typeDeleteRightView", true), prefs.getString("nameDeleteRightView", "")))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trendChartLoadsAndDraggingLeftFetchesOlderDataUntilThereIsNone() {
        // 250 one-minute trades: the first page holds the newest 200, the next one the other 50.
        chartMarket((0 until 250).map { "2026-12-15T%02d:%02d:00Z ${100 + it % 7}".format(it / 60, it % 60) })
        val activity = open(*quote)
        val chart = activity.findViewById<InfiniteTrendChart>(R.id.trendChart)
        // The chart is taken to be ready once it takes a touch.
        idleUntil { touch(chart, MotionEvent.ACTION_DOWN, 10f) }
        // A move of 100000 px far exceeds any chart width, so it scrolls to the oldest loaded
        // point however wide the chart is.
        fun dragToTheLeftEdge() = touch(chart, MotionEvent.ACTION_DOWN, 10f) && touch(chart, MotionEvent.ACTION_MOVE, 100_000f)
        dragToTheLeftEdge()
        // Twenty rounds of idling and sleeping give the background fetch of the older 50 trades
        // time to arrive. That fetch ends with no toast.
        repeat(20) { idleUntil { true }; Thread.sleep(20) }
        assertEquals(null, toast())
        // Only a chart that added the older page asks before the very first trade, which has nothing before it.
        idleUntil { dragToTheLeftEdge() && toast() == "没有更多数据了" }
    }

    @Test
    fun tabsSwitchChartsAndTouchingTheKlineShowsTheCandle() {
        // Four one-minute trades at 100, 110, 90 and 105 fit in one 5-minute candle: open 100,
        // high 110, low 90, close 105.
        chartMarket(listOf("2026-12-15T10:00:00Z 100", "2026-12-15T10:01:00Z 110", "2026-12-15T10:02:00Z 90", "2026-12-15T10:03:00Z 105"))
        val activity = open(*quote)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val kline = activity.findViewById<KlineChart>(R.id.klineChart)
        // Child 0 is the trend tab, so the kline tabs start at child 1, and each sets its type as
        // the kline's tag.
        for ((index, type) in listOf("5", "15", "30", "60", "day").withIndex()) {
            tabs.getChildAt(index + 1).performClick()
            assertEquals(type, kline.tag)
            assertEquals(View.VISIBLE, kline.visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.trendChart).visibility)
        }
        tabs.getChildAt(1).performClick()
        // A touch on the kline shows the candle plane and hides the tabs. Lifting the finger
        // restores both.
        idleUntil { touch(kline, MotionEvent.ACTION_DOWN, 1f) }
        val plane = activity.findViewById<View>(R.id.klinePlane)
        assertEquals(View.VISIBLE, plane.visibility)
        assertEquals(View.INVISIBLE, tabs.visibility)
        assertEquals("开 100.0  高 110.0  低 90.0  收 105.0", plane.texts()[0])
        assertTrue(plane.texts()[1].startsWith("2026-12-15"))
        touch(kline, MotionEvent.ACTION_UP, 1f)
        assertEquals(View.INVISIBLE, plane.visibility)
        assertEquals(View.VISIBLE, tabs.visibility)
        // Going back to child 0 brings the trend chart back.
        tabs.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.trendChart).visibility)
    }
}
