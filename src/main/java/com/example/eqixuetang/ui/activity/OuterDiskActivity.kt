/*
 * Shows a list of news items scraped from one of two web pages, chosen by the numeric "type" extra
 * (7 or 6), and opens a detail screen for a tapped item. onCreate runs its steps in a fixed order:
 * initView reads the type and binds the click listener, initAdapter binds MyAdapter to listItem,
 * loadDialog shows a loading dialog, and loadData either starts getData or closes the dialog with
 * a toast. getData parses the page on a background thread into listData. It then copies that data
 * into listItem on the UI thread and notifies the adapter, which holds that same list.
 */
package com.example.eqixuetang.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import com.example.eqixuetang.model.OuterDiskData
import com.example.eqixuetang.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.widget.dialog.SmartDialog
import kotlinx.android.synthetic.main.activity_outer_disk.*
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

class OuterDiskActivity : BaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Set in initAdapter, which onCreate runs before loadData, so it exists by the time getData's
     * UI block calls notifyDataSetChanged.
     */
    lateinit var myAdapter: MyAdapter
    /**
     * Set by getData from the type and left as it was for types other than 7 and 6.
     */
    private var path = ""
    /**
     * Page scraped when the type is 7.
     */
    private val path_OuterDisk = "http://futures.eastmoney.com/news/cwpsd.html"
    /**
     * Page scraped when the type is 6.
     */
    private val path_AdvancedKnowledge = "http://futures.eastmoney.com/a/cjczs.html"
    /**
     * The raw "type" extra, parsed with toInt in initView, loadData and getData, so it must hold a
     * number.
     */
    private var typeString = ""
    /**
     * Filled off the UI thread and only copied into listItem on the UI thread.
     */
    var listData = mutableListOf<OuterDiskData>()
    /**
     * The same list instance MyAdapter holds, so what is added here is shown after
     * notifyDataSetChanged.
     */
    var listItem = mutableListOf<OuterDiskData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outer_disk)
        initView()
        initAdapter()
        loadDialog()
        loadData()
    }

    private fun initView() {
        typeString = intent.getStringExtra("type")
        // Only 7 and 6 set a title; any other number keeps the layout's own title.
        if (typeString.toInt() == 7) {
            title_name.setTitle("欧美市场")
        } else if (typeString.toInt() == 6) {
            title_name.setTitle("消息决策")
        }
        listView.onItemClickListener = this
    }

    private fun loadData() {
        // Without a connection, no request is made and the dialog that loadDialog opened is closed
        // here.
        if (ConnectionState.getInstance().isNetworkConnected(this)) {
            getData(typeString.toInt())
        } else {
            SmartDialog.dismiss(this)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }


    private fun initAdapter() {
        myAdapter = MyAdapter(listItem, this)
        listView.adapter = myAdapter
    }

    private fun loadDialog() {
        SmartDialog.solo(this, "数据加载中...")
            .setCancelableOnTouchOutside(true)
            .show()
    }

    private fun getData(type: Int) {
        // Both lists are emptied, so a reload never appends to the items of an earlier one.
        listData.clear()
        listItem.clear()
        if (type == 7) path = path_OuterDisk else if (type == 6)
            path = path_AdvancedKnowledge
        async {
            // get() throws on a timeout or a failed request, which ends the load as having no
            // network does.
            val doc = try { Jsoup.connect(path).timeout(5000).get() } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(this@OuterDiskActivity)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val content = doc.toString()
            // The page is parsed again, cut down to the element with id newsListContent and parsed
            // once more, so the li lookup only finds entries of the news list.
            val jscontent = Jsoup.parse(content)
            val data = jscontent.select("#newsListContent").toString()
            val listDocument = Jsoup.parse(data)
            val elements = listDocument.getElementsByTag("li")
            for (ele in elements) {
                // An li with no image gives "", which MyAdapter takes as the signal to hide the
                // row's image.
                val imgUrl = ele.select("div.image").select("img").attr("src").trim()
                val text = ele.select("div.text")
                val infoUrl = text.select("a").attr("href").trim()
                // The title is the p element at index 0 and the date the one at 2; a missing one
                // reads as "".
                val title = text.select("p").eq(0).text().trim()
                val date = text.select("p").eq(2).text().trim()
                if (imgUrl.isEmpty()) {
                    listData.add(OuterDiskData("", title, date,infoUrl))
                } else {
                    listData.add(OuterDiskData(imgUrl, title, date,infoUrl))
                }
            }
            uiThread {
                // If nothing was parsed, the list is left as is.
                SmartDialog.dismiss(this@OuterDiskActivity)
                if (listData.size > 0) {
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * The position indexes listItem, the list the adapter shows. The item's infoUrl goes out as
     * "content", and the type is passed on unchanged.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Launcher.with(this, InfoDetailsActivity::class.java)
            .putExtra("title",listItem[position].title)
            .putExtra("time",listItem[position].time)
            .putExtra("content",listItem[position].infoUrl)
            .putExtra("type",typeString)
            .execute()
    }

    /**
     * Keeps the activity's list by reference and never copies it, so the rows follow whatever the
     * activity has put into it.
     */
    class MyAdapter(var listItem: MutableList<OuterDiskData>, val context: OuterDiskActivity) : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return listItem[position]
        }

        /**
         * The row id is just the position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItem.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled convertView keeps its ViewHolder in its tag, so findViewById runs only
            // once for each inflated row.
            var itemView = convertView
            val holder: ViewHolder
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.item_outer_disk, null)
                holder = ViewHolder(itemView)
                itemView.tag = holder
            } else {
                holder = itemView.tag as ViewHolder
            }
            holder.text_title.text = listItem[position].title
            holder.text_time.text = listItem[position].time
            if (listItem[position].imageUrl == "") {
                holder.image.visibility = View.GONE
            } else {
                // a recycled row may still have the image hidden
                holder.image.visibility = View.VISIBLE
                Glide.with(context).load(listItem[position].imageUrl).into(holder.image)
            }
            return itemView!!
        }

        /**
         * Holds the title, time and image views of one row.
         */
        class ViewHolder(viewItem: View) {
            var text_title: TextView = viewItem.findViewById(R.id.text_title)
            var text_time: TextView = viewItem.findViewById(R.id.text_time)
            var image: ImageView = viewItem.findViewById(R.id.image)
        }

    }
}
