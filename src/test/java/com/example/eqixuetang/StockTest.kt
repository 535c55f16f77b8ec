/*
 * Robolectric tests of the watchlist tab. The tests insert rows into MyStockDao before
 * MainActivity opens, then check the row order, the empty view, the intent a row starts, and the
 * long-press popup that moves a row to the top or deletes it. They also check that rows the quote
 * screen marked as deleted are removed. shownNames waits until the RecyclerView has attached every
 * item before reading names, and popup calls it first so that the row index it presses exists.
 */
package com.example.eqixuetang

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.eqixuetang.model.MyStockData
import com.example.eqixuetang.model.MyStockDatabase
import com.example.eqixuetang.ui.activity.QuotesInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StockTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use looks up the database instance created after setUp reset it.
     */
    private val dao get() = MyStockDatabase.getInstanceAllowMain(app).myStockDao
    private lateinit var rows: RecyclerView

    /**
     * Each row has a current price of 105 and a close of 100. An upDown of 0.0500 shows as 5.00%.
     */
    private fun stock(id: Int, name: String) = MyStockData(id, name, "105.0", "100.0", "0.0500", "106.0", "99.0", "2.0")

    /**
     * Rows are inserted before launch so the tab finds them when it loads.
     */
    private fun openWatchlist(vararg stocks: MyStockData) {
        stocks.forEach { dao.insert(it) }
        rows = launchMain(R.id.tab_stock).findViewById(R.id.recyclerView)
    }

    private fun shownNames(): List<String> {
        // Without this wait, getChildAt could miss rows the RecyclerView has not yet laid out.
        idleUntil { rows.childCount == rows.adapter!!.itemCount }
        return (0 until rows.childCount).map { rows.getChildAt(it).texts()[0] }
    }

    private fun popup(row: Int, choice: Int) {
        shownNames()
        rows.getChildAt(row).performLongClick()
        // The choice is looked up by id in the latest popup window the application shadow
        // recorded.
        shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(choice).performClick()
    }

    @Before
    fun setUp() = resetDatabase()

    @Test
    fun emptyWatchlistShowsTheEmptyView() {
        openWatchlist()
        assertEquals(View.GONE, rows.visibility)
        assertEquals(View.VISIBLE, (rows.rootView.findViewById<View>(R.id.emptyView)).visibility)
    }

    @Test
    fun rowsInIdOrderOpenTheirQuote() {
        // Rows show in ascending id order whatever the insert order.
        openWatchlist(stock(5, "N5"), stock(2, "N2"))
        assertEquals(listOf("N2", "N5"), shownNames())
        assertEquals(listOf("N2", "105.0", "5.00%"), rows.getChildAt(0).texts())
        rows.getChildAt(0).performClick()
        val intent = nextStarted()!!
        assertEquals(QuotesInfoActivity::class.java.name, intent.component!!.className)
        // Type "1" marks a watchlist quote, and upDown is passed as it is stored.
        assertEquals(listOf("1", "2", "N2", "0.0500", "105.0", "100.0", "106.0", "99.0", "2.0"),
            listOf("type", "id", "name", "upDown", "current", "close", "high", "low", "total_amount").map { intent.getStringExtra(it) })
    }

    @Test
    fun longPressMovesToTopOrDeletes() {
        // Topping gives a row an id below every other, so id order puts it first. 5 becomes -5,
        // then -3 becomes -23, then 2 becomes -24.
        openWatchlist(stock(2, "N2"), stock(5, "N5"), stock(-3, "N3"))
        assertEquals(listOf("N3", "N2", "N5"), shownNames())
        popup(2, R.id.text_toTop)
        assertEquals("置顶成功...", toast())
        assertEquals(listOf(-5 to "N5", -3 to "N3", 2 to "N2"), dao.allMyStocks.map { it.id to it.name })
        assertEquals(listOf("N5", "N3", "N2"), shownNames())
        popup(1, R.id.text_toTop)
        assertEquals(listOf(-23, -5, 2), dao.allMyStocks.map { it.id })
        // Negated, N2 would stay below the rows topped before it.
        popup(2, R.id.text_toTop)
        assertEquals(listOf(-24 to "N2", -23 to "N3", -5 to "N5"), dao.allMyStocks.map { it.id to it.name })
        popup(0, R.id.text_toTop)
        // Topping the first row changes nothing and shows a toast instead.
        assertEquals("已经在顶部了.", toast())
        popup(0, R.id.text_delete)
        assertEquals("删除成功...", toast())
        assertEquals(listOf("N3", "N5"), shownNames())
        val prefs = app.getSharedPreferences("addOrDeleteStock", Context.MODE_PRIVATE)
        // Deleting sets the flag the quote screen reads to offer adding again.
        assertEquals(true, prefs.getBoolean("N2deleteStatus", false))
    }

    @Test
    fun resumeRemovesRowsDeletedOnTheQuoteScreen() {
        // These are the flags the quote screen leaves after deleting N5.
        app.getSharedPreferences("addOrDeleteStock", Context.MODE_PRIVATE).edit()
            .putString("nameDeleteRightView", "N5").putBoolean("typeDeleteRightView", false).commit()
        openWatchlist(stock(2, "N2"), stock(-20, "N5"))
        // On resume, N5 goes from both the list and the database.
        assertEquals(listOf("N2"), shownNames())
        assertEquals(listOf("N2"), dao.allMyStocks.map { it.name })
    }
}
