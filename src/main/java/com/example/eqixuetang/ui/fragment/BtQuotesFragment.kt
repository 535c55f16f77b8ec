/*
 * Shows a list of 15 futures quotes by downloading a code package and then fetching each code's
 * current quote one at a time. The ListView is filled once every quote has arrived. getNameData
 * resets the shared lists and the position cursor, then getData chains itself from the UI thread.
 * Each getData call fetches the code at position and appends the result to infoData. Only when
 * infoData matches listData in size are the quotes copied into infoItem, which MyAdapter checks
 * before drawing prices. A click on a loaded row opens QuotesInfoActivity with that row's quote
 * fields.
 */
package com.example.eqixuetang.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.example.eqixuetang.R
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.model.FuturesTypeData
import com.example.eqixuetang.model.MyStockData
import com.example.eqixuetang.model.QuotesInfoData
import com.example.eqixuetang.ui.activity.QuotesInfoActivity
import com.example.eqixuetang.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread

class BtQuotesFragment : UniqueActivity.UniFragment(),AdapterView.OnItemClickListener{

    lateinit var myAdapter: MyAdapter

    /**
     * Index into listData of the quote being fetched; getNameData resets it to 0 and getData
     * advances it after each success.
     */
    private var position=0

    /**
     * The product code is appended directly after the equals sign.
     */
    private var infoPath="http://hq1.quotes.example/query/current?product_code="

    /**
     * Read by MyAdapter and onItemClick; it is filled all at once from infoData, so rows never
     * show a partial set of prices.
     */
    var infoItem = mutableListOf<QuotesInfoData>()

    /**
     * Staging buffer that getData appends to, capped at listData.size.
     */
    var infoData = mutableListOf<QuotesInfoData>()

    /**
     * The selected codes and names; its size is the row count of the list.
     */
    var listData= mutableListOf<FuturesTypeData>()

    lateinit var myStockData:MyStockData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_btquotes, container, false)
    }
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        // initAdapter must run before loading because getData calls myAdapter.notifyDataSetChanged
        // once the quotes arrive.
        initAdapter()
        loadDialog()
        loadData()
        //存放股票与持仓数据
        myStockData = MyStockData()
    }
    private fun loadData(){
        // With no connection, the loading dialog just opened is dismissed and a toast is shown;
        // nothing is fetched.
        if(ConnectionState.getInstance().isNetworkConnected(activity!!))
            getNameData()
        else {
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }
    private fun loadDialog(){
        SmartDialog.solo(activity!!,"数据加载中..."). setCancelableOnTouchOutside(true).show()
    }
    @SuppressLint("ShowToast")
    //根据行情名字，取得行情数据
    fun getData(i:Int){
        // Runs the request off the main thread; an IOException while opening the stream dismisses
        // the dialog, shows a toast and stops the chain, leaving infoItem empty.
        async{
            var path= URL("${infoPath}${listData[i].code}")
            val connect = path.openConnection() as HttpURLConnection
            connect.requestMethod = "GET"
            val inputStream = try { connect.inputStream } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(activity!!)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            // Reads the whole response body, unlike getNameData, which reads only the first line.
            var line = bufferedReader.use { it.readText() }
            val data = JSON.parseObject(line, QuotesInfoData::class.java)
            if (infoData.size<listData.size) {
               infoData.add(data)
            }
            uiThread {
                // Chaining from the UI thread makes the requests strictly sequential: with 15
                // codes, positions 0 to 14 are fetched in turn, and after the 15th append the else
                // branch publishes all quotes at once.
                if (infoData.size<listData.size){
                    position+=1
                    getData(position)
                }else if(infoData.size==listData.size){
                    infoItem.addAll(infoData)
                    myAdapter.notifyDataSetChanged()
                    SmartDialog.dismiss(activity!!)
                }
            }
        }
    }
    //获取代码
    private fun getNameData(){
        // Clearing all three lists and position lets a reload start again from the first code.
        listData.clear()
        infoData.clear()
        infoItem.clear()
        position=0
        async {
            val con =
                URL("http://download.quotes.example/package/code_package.json").openConnection() as HttpURLConnection
            con.requestMethod = "GET"
            val inputStream = try { con.inputStream } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(activity!!)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Only the first line is read, so the whole JSON array has to sit on that line.
            var line = reader.use { it.readLine() }
            //将json转换为FuturesTypeData这个javabean
            var data = JSON.parseArray(line, FuturesTypeData::class.java)
            // Keeps indexes 0–4 and 10–19, 15 codes in total; indexes 5–9 and anything past 19 are
            // dropped, and subList needs the array to have at least 20 entries.
            listData.addAll(data.subList(0,5))
            listData.addAll(data.subList(10,20))
            uiThread {
                // Starts the quote chain at position 0.
                if (infoData.size<listData.size) {
                    getData(position)
                }
            }
        }
    }
    private fun initAdapter(){
        myAdapter = MyAdapter(listData,infoItem,this)
        // Row clicks go to this fragment's onItemClick.
        view!!.findViewById<ListView>(R.id.listView).adapter = myAdapter
        view!!.findViewById<ListView>(R.id.listView).onItemClickListener = this
    }
    /**
     * ListView的item项被单击时将回调该方法
     * parent:发生单击事件的AdapterView
     * view:被单击的view组件
     * position:点击的列表项索引
     * id:点击的列表选项id
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        //行情数据尚未加载完成
        if (position >= infoItem.size) return
        // id is -position-1, so row 0 sends "-1" and row 2 sends "-3"; the price fields come from
        // the first element of the row's data list and are all sent as strings.
        Launcher.with(this, QuotesInfoActivity::class.java)
            .putExtra("type","0")
            .putExtra("id","${-position-1}")
            .putExtra("code",listData[position].code)
            .putExtra("name",listData[position].name)
            .putExtra("price",infoItem[position].data[0].current.toString())
            .putExtra("close",infoItem[position].data[0].y_close.toString())
            .putExtra("high",infoItem[position].data[0].high.toString())
            .putExtra("low",infoItem[position].data[0].low.toString())
            .putExtra("total_amount",infoItem[position].data[0].total_amount.toString())
            .putExtra("data",myStockData)
            .execute()
    }

    class MyAdapter(
        var listData: MutableList<FuturesTypeData>,
        var infoItem: MutableList<QuotesInfoData>,
        val context: BtQuotesFragment
    ) : BaseAdapter() {
        override fun getItem(position: Int): Any = listData[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = listData.size

        //特别注意列表项不是重新创建，优化底层
        //优化列表的方法是系统回收的列表项resultView,并使用findViewById()重新设置内容
        // 或者使用tag来增加一个viewHolder viewHolder保存每一个子组件
        @SuppressLint("SetTextI18n", "ResourceAsColor", "InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            if (convertView == null) {
                //inflater代表填充器 跟布局文件耦合起来 转化为View类型
                view =
                    LayoutInflater.from(Utils.getContext()).inflate(R.layout.item_quotes, null)
                holder = ViewHolder(view)
                view.tag = holder

            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.text_ContractName.text=listData[position].name
            // Prices and changes are drawn only after all quotes are loaded; before that, a row
            // shows just its name.
            if (infoItem.size==listData.size) {
                holder.text_ContractPrice.text=infoItem[position].data[0].current.toString()
                // The change ratio is (current − y_close) / y_close to 4 decimals; for example,
                // current 105 and y_close 100 give 5.0 / 100 = 0.0500, which is shown as "5.00%".
                val decimal = div(sub(infoItem[position].data[0].current,infoItem[position].data[0].y_close), infoItem[position].data[0].y_close)
                val ratio = decimal.toDouble()
                // Rises are green and falls red; only the zero case also clears the background.
                if (ratio>0){
                    holder.text_QuoteChange.setTextColor(context.getResources().getColor(R.color.textColorGreen))
                }else if (ratio<0){
                    holder.text_QuoteChange.setTextColor(context.getResources().getColor(R.color.red))
                }else if (ratio==0.0){
                    holder.text_QuoteChange.setTextColor(context.getResources().getColor(R.color.black))
                    holder.text_QuoteChange.setBackground(null)
                }
                holder.text_QuoteChange.text="${decimal.movePointRight(2)}%"
            }
            return view
        }

        //封装盈亏计算
        private fun div(d1:Double, d2:Double):BigDecimal{
            // BigDecimal(Double) takes the exact binary value of the double, so rounding happens
            // only in divide.
            var big1 =  BigDecimal(d1)
            var big2 =  BigDecimal(d2)
            //四舍五入，保留4位小数
            return big1.divide(big2,4,BigDecimal.ROUND_HALF_UP)
        }
        /**
         * Returns a Double, so the difference is converted back before div wraps it in BigDecimal
         * again.
         */
        private fun sub(d1:Double, d2:Double) :Double{
            return BigDecimal(d1).subtract(BigDecimal(d2)).toDouble()
        }
        //用于优化
        class ViewHolder(viewItem: View) {
            /**
             * The views are looked up once per inflated row and reused through view.tag.
             */
            var text_ContractName: TextView = viewItem.findViewById(R.id.text_ContractName)
            var text_ContractPrice: TextView = viewItem.findViewById(R.id.text_ContractPrice)
            var text_QuoteChange: TextView = viewItem.findViewById(R.id.text_QuoteChange)
        }
    }
    /**
     * Empty; this fragment reads no extras.
     */
    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {}
}
