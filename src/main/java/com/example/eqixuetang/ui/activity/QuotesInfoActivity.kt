/*
 * Shows one market item: a header with price, high, low, change and 24h amount, a title-bar button
 * that adds or removes the item from a local saved-item database, and a chart area that switches
 * between a trend chart and K-line charts by tab. onCreate fixes the call order: Api.init runs
 * before any Apic request, and init() builds mMarketData and opens the preferences before
 * initTitle reads them. The "type" extra picks the header source: extras plus an HTTP fetch, or
 * extras alone. Chart data loads newest-first with a null end time, then older pages are appended
 * when the user drags to the left edge.
 */
package com.example.eqixuetang.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSON
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import com.example.eqixuetang.kline.TabLayout
import com.example.eqixuetang.kline.http.Api
import com.example.eqixuetang.kline.http.Apic
import com.example.eqixuetang.kline.http.Callback2D
import com.example.eqixuetang.kline.http.Resp
import com.example.eqixuetang.model.MarketData
import com.example.eqixuetang.model.MyStockData
import com.example.eqixuetang.model.MyStockDatabase
import com.example.eqixuetang.model.OuterDiskData
import com.example.eqixuetang.model.QuotesInfoData
import com.example.eqixuetang.utils.EPreference
import com.sbai.chart.domain.KlineViewData
import com.sbai.chart.domain.TrendData
import com.sbai.chart.kline.KlineChart
import com.sbai.chart.trend.InfiniteTrendChart
import com.songbai.apparms.utils.ToastUtil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.Random

import kotlinx.android.synthetic.main.activity_quotes_info.*
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread

class QuotesInfoActivity : BaseActivity() {
    /**
     * Created in init() with only the code from the intent; requestSingleMarket later swaps in the
     * server's object, and every chart request reads its code.
     */
    lateinit var mMarketData: MarketData
    /**
     * Cleared after each first-page K-line load.
     */
    private var mRefreshKlineWhenArriveRight = false
    /**
     * Cleared after each first-page trend load; while true, dragging the trend chart to its right
     * edge reloads the newest page.
     */
    private var mRefreshTrendWhenArriveRight = false
    var sharedPreferences: SharedPreferences? = null
    var type = 0
    /**
     * getTopViewData appends one parsed response per call, but initTopView only ever reads index
     * 0.
     */
    var topData: MutableList<QuotesInfoData> = mutableListOf()
    var listData: MutableList<OuterDiskData> = mutableListOf()
    /**
     * Passed to the trend and K-line requests; requestSingleMarket sends mMarketData.exchangeCode
     * instead.
     */
    var mExchangeCode = "gate.io"
    var code = arrayOf(
        "data_usdt",
        "btg_usdt",
        "eos_usdt",
        "dgd_usdt",
        "dash_usdt",
        "ltc_usdt",
        "btc_usdt",
        "mkr_usdt",
        "eth_usdt",
        "xmr_usdt",
        "zec_usdt",
        "neo_usdt",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quotes_info)
        // Must precede the Apic requests at the end of onCreate, which depend on the cache and
        // files directories set here.
        Api.init(cacheDir, filesDir)
        init()
        initTitle()
        initTabLayout()
        initCharts()
        requestSingleMarket()
        // The trend tab is tab 0, so the chart shown and loaded at start matches the initially
        // selected tab.
        showTrendView()
        requestTrendData(null)
    }

    private fun init() {
        mMarketData = MarketData()
        mMarketData.code = intent.getStringExtra("code")
        // The "addOrDeleteStock" file holds per-name flags: quotesUpdateRightView reads them, and
        // the add and delete click handlers write them.
        sharedPreferences = getSharedPreferences("addOrDeleteStock", Context.MODE_PRIVATE)
    }

    @SuppressLint("SetTextI18n", "CommitPrefEdits")
    private fun initTitle() {
        // The right-hand title button is only visible when a phone number is stored.
        if (EPreference.get().phone.isBlank()) {
            title_name.setRightVisible(false)
        } else {
            title_name.setRightVisible(true)
        }

        // toInt throws if the extra is missing or not numeric. Type 0 fills the header from the
        // network; any other type fills it from extras and offers only deletion.
        val typeData = intent.getStringExtra("type")
        if (typeData.toInt() == 0) {
            if (intent != null) {
                title_name.setTitle(intent.getStringExtra("name"))
                val id = intent.getStringExtra("id")
                val name = intent.getStringExtra("name")
                val price = intent.getStringExtra("price")
                val high = intent.getStringExtra("high")
                val low = intent.getStringExtra("low")
                val close = intent.getStringExtra("close")
                val total_amount = intent.getStringExtra("total_amount")
                // These extras only feed the add/delete handlers; the header text itself is filled
                // later by initTopView once the fetch completes.
                quotesUpdateRightView(id, name, price, high, low, close, total_amount)
            }
            getTopViewData()
        } else {
            if (intent != null) {
                title_name.setTitle(intent.getStringExtra("name"))
                nowNum.text = intent.getStringExtra("current")
                text_high.text = "高  " + intent.getStringExtra("high")
                text_low.text = "低  " + intent.getStringExtra("low")
                // Absolute change to three decimals, e.g. current 10.5 and close 10 give "0.500".
                updownNum.text =
                    String.format("%.3f", sub(intent.getStringExtra("current").toDouble(), intent.getStringExtra("close").toDouble()))
                // The upDown extra is a fraction; its sign picks the colour: green for positive,
                // red for negative, black for zero.
                val upDown = intent.getStringExtra("upDown").toDouble()
                if (upDown > 0) updownper.setTextColor(resources.getColor(R.color.textColorGreen))
                else if (upDown < 0) updownper.setTextColor(resources.getColor(R.color.red))
                else if (upDown == 0.0) updownper.setTextColor(resources.getColor(R.color.black))
                // movePointRight(2) turns the fraction into a percent without rounding, e.g.
                // "0.0123" becomes "1.23%".
                updownper.text = "${intent.getStringExtra("upDown").toBigDecimal().movePointRight(2)}%"
                text_total_amount.text = "24h  " + intent.getStringExtra("total_amount")
            }
            stockDelete()
        }
    }

    /**
     * Rebuilds the saved row from extras, deletes it, sets the name's "Id" flag and
     * "typeDeleteRightView" to false, records the name in "nameDeleteRightView", then closes the
     * screen.
     */
    private fun stockDelete() {
        title_name.setRightText("删自选")
        title_name.setOnRightViewClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (intent != null) {
                    // The database call runs synchronously on the UI thread inside the click
                    // handler.
                    MyStockDatabase
                        .getInstanceAllowMain(this@QuotesInfoActivity)
                        .myStockDao
                        .delete(
                            MyStockData(
                                intent.getStringExtra("id").toInt(),
                                intent.getStringExtra("name"),
                                intent.getStringExtra("current"),
                                intent.getStringExtra("high"),
                                intent.getStringExtra("low"),
                                intent.getStringExtra("upDown"),
                                intent.getStringExtra("total_amount"),
                            )
                        )
                    val edit = sharedPreferences!!.edit()
                    edit.putBoolean("${intent.getStringExtra("name")}Id", false)
                    edit.putBoolean("typeDeleteRightView", false)
                    edit.putString("nameDeleteRightView", intent.getStringExtra("name"))
                    edit.apply()
                    ToastUtil.showToast("删除成功!")
                    finish()
                }
            }
        })
    }

    /**
     * Picks one of three click handlers. If "${name}Id" is false, the button adds. If it is true
     * and "${name}deleteStatus" is true, it also adds. If it is true and deleteStatus is false,
     * the label changes and the button deletes, then closes the screen.
     */
    private fun quotesUpdateRightView(
        id: String,
        name: String,
        price: String,
        high: String,
        low: String,
        close: String,
        total_amount: String
    ) {
        // Fractional change at four decimals, e.g. price 10.5 and close 10 give 0.0500; a close of
        // 0 makes BigDecimal.divide throw ArithmeticException.
        val upDown = div(sub(price.toDouble(), close.toDouble()), close.toDouble())
        val nameUpdate = sharedPreferences!!.getBoolean("${name}Id", false)
        val deleteStatus = sharedPreferences!!.getBoolean("${name}deleteStatus", false)
        if (nameUpdate) {
            if (deleteStatus) {
                title_name.setOnRightViewClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Adding marks the name's "Id" flag true, so the next visit takes the
                        // delete branch unless deleteStatus is also set.
                        val edit = sharedPreferences!!.edit()
                        edit.putBoolean("${name}Id", true)
                        edit.putBoolean("typeDeleteRightView", true)
                        edit.putString("nameDeleteRightView", name)
                        edit.apply()
                        MyStockDatabase
                            .getInstanceAllowMain(this@QuotesInfoActivity)
                            .myStockDao
                            .insert(
                                MyStockData(
                                    id.toInt(), name, price, close,
                                    upDown.toString(), high, low, total_amount
                                )
                            )
                        ToastUtil.showToast("添加成功!")
                    }
                })
            } else {
                title_name.setRightText("删自选")
                title_name.setOnRightViewClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        MyStockDatabase
                            .getInstanceAllowMain(this@QuotesInfoActivity)
                            .myStockDao
                            .delete(
                                MyStockData(
                                    id.toInt(), name, price, high, low,
                                    upDown.toString(), total_amount
                                )
                            )
                        // apply() writes the preferences asynchronously, so the flags are updated
                        // in memory before finish().
                        val edit = sharedPreferences!!.edit()
                        edit.putBoolean("${name}Id", false)
                        edit.putBoolean("typeDeleteRightView", false)
                        edit.putString("nameDeleteRightView", name)
                        edit.apply()
                        ToastUtil.showToast("删除成功!")
                        finish()
                    }
                })
            }
        } else {
            title_name.setOnRightViewClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val edit = sharedPreferences!!.edit()
                    edit.putBoolean("${name}Id", true)
                    edit.putBoolean("typeDeleteRightView", true)
                    edit.putString("nameDeleteRightView", name)
                    edit.apply()
                    MyStockDatabase.getInstanceAllowMain(this@QuotesInfoActivity).
                            myStockDao.insert(
                                    MyStockData(
                                            id.toInt(),
                                            name,
                                            price,
                                            close,
                                            upDown.toString(),
                                            high,
                                            low,
                                            total_amount
                                    )
                            )
                    ToastUtil.showToast("添加成功!")
                }
            })
        }
    }

    /**
     * Runs on a background thread: a GET request with the intent's product code, the whole body is
     * read, fastjson parses it into QuotesInfoData, and the result is appended to topData before
     * initTopView is posted to the UI thread.
     */
    private fun getTopViewData() {
        val code = intent.getStringExtra("code")
        async() {
            val url = URL("http://quotes.example/query/current?product_code=${code}")
            val openConnection = url.openConnection() as HttpURLConnection
            openConnection.requestMethod = "GET"
            // Only obtaining the response stream is inside the try. On IOException a toast is
            // posted and the block returns, so topData stays unchanged and the header keeps its
            // extras.
            val inputStream = try { openConnection.inputStream } catch (e: IOException) {
                uiThread { ToastUtil.showToast("当前网络状态不太好！") }
                return@async
            }
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            // use() closes the reader after readText has consumed the whole body.
            val quotesInfoData = JSON.parseObject(
                bufferedReader.use { it.readText() },
                QuotesInfoData::class.java
            )
            // Appended on the background thread; the UI thread reads it only after uiThread posts
            // initTopView.
            topData.add(quotesInfoData)
            uiThread {
                initTopView()
            }
        }
    }

    /**
     * Reads the first entry of the first response. Change is current minus y_close, and its sign
     * sets the colour, e.g. 10.5 against 10 is green "0.500".
     */
    @SuppressLint("SetTextI18n")
    fun initTopView() {
        nowNum.text = topData[0].data[0].current.toString()
        text_high.text = "高  " + topData[0].data[0].high
        text_low.text = "低  " + topData[0].data[0].low
        text_total_amount.text = "24h  " + topData[0].data[0].total_amount.toString()
        if (sub(topData[0].data[0].current, topData[0].data[0].y_close) > 0) {
            updownNum.setTextColor(resources.getColor(R.color.textColorGreen))
        } else if (sub(topData[0].data[0].current, topData[0].data[0].y_close) < 0) {
            updownNum.setTextColor(resources.getColor(R.color.red))
        } else if (sub(topData[0].data[0].current, topData[0].data[0].y_close) == 0.0) {
            updownNum.setTextColor(resources.getColor(R.color.black))
        }
        updownNum.text =
            String.format(
                "%.3f",
                sub(topData[0].data[0].current, topData[0].data[0].y_close)
            ) //String.format(%.3f,...)是为了让Double类型数据完整显示，不用科学技术法的样子显示
        // Ratio of change to y_close at four decimals; a y_close of 0 throws ArithmeticException.
        val div = div(
            sub(topData[0].data[0].current, topData[0].data[0].y_close),
            topData[0].data[0].y_close
        )
        if (div.toDouble() > 0) {
            updownper.setTextColor(resources.getColor(R.color.textColorGreen))
        } else if (div.toDouble() < 0) {
            updownper.setTextColor(resources.getColor(R.color.red))
        } else if (div.toDouble() == 0.0) {
            updownper.setTextColor(resources.getColor(R.color.black))
        }
        // Shows the ratio as a percent, e.g. 0.0123 becomes "1.23%".
        updownper.text = "${div.movePointRight(2)}%"
    }

    /**
     * 提供精确的除法运算
     */
    private fun div(d1: Double, d2: Double): BigDecimal {
        // BigDecimal(Double) takes the exact binary value of the double. divide keeps four
        // decimals with HALF_UP, e.g. div(1.0, 3.0) is 0.3333.
        val bd1 = BigDecimal(d1)
        val bd2 = BigDecimal(d2)
        return bd1.divide(bd2, 4, RoundingMode.HALF_UP)
    }

    /**
     * 提供精确的减法运算
     */
    private fun sub(d1: Double, d2: Double): Double {
        // The exact difference is converted back to Double, so the result can still carry binary
        // error, e.g. sub(0.3, 0.1) returns 0.19999999999999998.
        val bd1 = BigDecimal(d1)
        val bd2 = BigDecimal(d2)
        return bd1.subtract(bd2).toDouble()
    }

    private fun getListViewData() {
        async() {

        }
    }

    /**
     * Tab order defines the positions that mOnTabSelectedListener maps: 0 is trend, 1 to 4 are the
     * minute K-lines, and 5 is the day line.
     */
    private fun initTabLayout() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.apply {
            addTab(newTab().setText(R.string.trend_chart))
            addTab(newTab().setText(R.string.five_min_k))
            addTab(newTab().setText(R.string.fifteen_min_k))
            addTab(newTab().setText(R.string.thirty_min_k))
            addTab(newTab().setText(R.string.sixty_min_k))
            addTab(newTab().setText(R.string.day_k_line))
            addOnTabSelectedListener(mOnTabSelectedListener)
        }
    }

    /**
     * Each tab shows its chart and loads the newest page with a null end time. Reselecting a tab
     * does nothing, so tapping the current tab does not reload it.
     */
    private val mOnTabSelectedListener: TabLayout.OnTabSelectedListener =
        object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        showTrendView()
                        requestTrendData(null)
                    }
                    1 -> {
                        showKlineView(false)
                        requestKlineMarket("5", null)
                    }
                    2 -> {
                        showKlineView(false)
                        requestKlineMarket("15", null)
                    }
                    3 -> {
                        showKlineView(false)
                        requestKlineMarket("30", null)
                    }
                    4 -> {
                        showKlineView(false)
                        requestKlineMarket("60", null)
                    }
                    5 -> {
                        // Only the day tab switches the K-line chart into day-line mode; the
                        // minute tabs reset it to false.
                        showKlineView(true)
                        requestKlineMarket("day", null)
                    }
                    else -> {}
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        }

    private fun showTrendView() {
        klineChart.visibility = View.GONE
        trendChart.visibility = View.VISIBLE
    }

    /**
     * Setting day-line mode before the data request means the new data is drawn in the right mode.
     */
    private fun showKlineView(isDayLine: Boolean) {
        klineChart.visibility = View.VISIBLE
        klineChart.setDayLine(isDayLine)
        trendChart.visibility = View.GONE
    }

    private fun initCharts() {
        // The trend and K-line charts get identical settings values.
        val trendSettings = InfiniteTrendChart.Settings()
        trendSettings.setBaseLines(5)
        trendSettings.setNumberScale(2)
        trendSettings.setXAxis(45)
        trendSettings.setIndexesType(1)
        trendSettings.setIndexesEnable(true)
        trendSettings.setIndexesBaseLines(2)

        trendChart.setSettings(trendSettings)
        trendChart.setOnDragListener(object : InfiniteTrendChart.OnDragListener {
            // The leftmost point's time becomes the end time, so the next page holds older data
            // that addHistoryData appends.
            override fun onArriveLeft(theLeft: TrendData) {
                requestTrendData(theLeft.time)
            }

            override fun onArriveRight(theRight: TrendData) {
                if (mRefreshTrendWhenArriveRight) {
                    requestTrendData(null)
                }

            }

        })

        val klineSettings = KlineChart.Settings()
        klineSettings.setBaseLines(5)
        klineSettings.setNumberScale(2)
        klineSettings.setXAxis(45)
        klineSettings.setIndexesType(1)
        klineSettings.setIndexesEnable(true)
        klineSettings.setIndexesBaseLines(2)
        klineChart.setSettings(klineSettings)
        // While touch lines are shown, the tab bar is hidden and klinePlane shows the focused
        // candle's open, high, low and close prices and its time; onDisappear restores both.
        klineChart.setOnTouchLinesAppearListener(object : KlineChart.OnTouchLinesAppearListener {
            override fun onAppear(
                theFocus: KlineViewData,
                thePrevious: KlineViewData,
                isLeft: Boolean
            ) {
                tabLayout.visibility = View.INVISIBLE
                klinePlane.visibility = View.VISIBLE
                klinePlane.setPrices(
                    theFocus.openPrice, theFocus.maxPrice,
                    theFocus.minPrice, theFocus.closePrice
                )
                klinePlane.setDate(theFocus.timeStamp)
            }

            override fun onDisappear() {
                tabLayout.visibility = View.VISIBLE
                klinePlane.visibility = View.INVISIBLE
            }

        })
    }

    private fun requestSingleMarket() {
        // On success mMarketData is replaced, but a non-empty name already held is copied onto the
        // new object first.
        Apic.reqSingleMarket(mMarketData.code, mMarketData.exchangeCode)
            .tag(TAG)
            .callback(object : Callback2D<Resp<MarketData>, MarketData>() {
                override fun onRespSuccessData(theMarketData: MarketData) {
                    if (!TextUtils.isEmpty(mMarketData.name)) {
                        theMarketData.name = mMarketData.name
                    }
                    mMarketData = theMarketData
                }
            })
            .fireFreely()
    }

    /**
     * A null endTime loads the first page; Uri.encode returns null for null input, so no end time
     * is sent.
     */
    private fun requestTrendData(endTime: String?) {
        Apic.reqTrendData(
            mMarketData.code,
            mExchangeCode,
            Uri.encode(endTime)
        )
            .tag("MarketDetailActivity")
            .callback(object : Callback2D<Resp<List<TrendData>>, List<TrendData>>() {
                override fun onRespSuccessData(data: List<TrendData>) {
                    // Sorted in place by TrendData's natural order before being handed to the
                    // chart.
                    Collections.sort(data)


                    // Checks the raw endTime, not the encoded one. A first page replaces the
                    // chart's data; a later page that comes back empty shows a "no more data"
                    // toast and changes nothing.
                    if (TextUtils.isEmpty(endTime)) {
                        trendChart.initWithData(data)
                        mRefreshTrendWhenArriveRight = false
                    } else {
                        if (data.isEmpty()) {
                            ToastUtil.showToast("没有更多数据了")
                            return
                        }
                        trendChart.addHistoryData(data)
                    }

                }
            })
            .fireFreely()

    }

    private fun requestKlineMarket(klineType: String, endTime: String?) {
        // Records the requested interval on the chart view before the response arrives.
        klineChart.tag = klineType
        Apic.reqKlineMarket(
            mMarketData.code, mExchangeCode, klineType,
            Uri.encode(endTime)
        )
            .tag("MarketDetailActivity")
            .callback(object : Callback2D<Resp<List<KlineViewData>>, List<KlineViewData>>() {
                // Same flow as the trend callback: sort, then replace the data on the first page,
                // or append the page on later ones.
                override fun onRespSuccessData(data: List<KlineViewData>) {
                    Collections.sort(data)
                    if (TextUtils.isEmpty(endTime)) {
                        klineChart.initWithData(data)
                        mRefreshKlineWhenArriveRight = false
                    } else {
                        if (data.isEmpty()) {
                            ToastUtil.showToast("没有更多数据了")
                            return
                        }
                        klineChart.addHistoryData(data)
                    }

                }
            })
            .fireFreely()
    }
    /**
     * nextInt(max) gives 0 to max-1, which is taken modulo (max - min + 1) and then shifted by
     * min, e.g. min 1 and max 10 give 1 to 10; a max of 0 or less makes nextInt throw.
     */
    fun getRandom(min: Int, max: Int):String {
        val random = Random()
        return (random.nextInt(max) % (max - min + 1) + min).toString()
    }

}
