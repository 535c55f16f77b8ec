/*
 * Scrapes an HTML list page with Jsoup on a background thread, turns each complete entry into
 * ExpertReviewData, and shows the results in a ListView with circular avatars; tapping a row opens
 * InfoDetailsActivity. Setup runs in a fixed order: the adapter is built first, then a loading
 * dialog is shown, then the network check and fetch run. Parsed entries collect in listData off
 * the UI thread and are copied into listItem on the UI thread. The adapter holds that same
 * listItem object, so the list must be changed in place, never reassigned.
 */
package com.example.eqixuetang.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.eqixuetang.R
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.model.ExpertReviewData
import com.example.eqixuetang.ui.activity.InfoDetailsActivity
import com.example.eqixuetang.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import java.io.IOException

class BtExpertReviewFragment : UniqueActivity.UniFragment(), AdapterView.OnItemClickListener {

    lateinit var myAdapter: MyAdapter
    private var path: String = "http://finance.sina.com.cn/zl/future/"
    /**
     * Worker-thread buffer that getData fills while parsing; the adapter never reads it directly.
     */
    var listData: MutableList<ExpertReviewData> = ArrayList()
    /**
     * Shared by reference with MyAdapter, so additions here become visible after
     * notifyDataSetChanged.
     */
    var listItem: MutableList<ExpertReviewData> = ArrayList()

    companion object {
        fun newInstance(): Fragment {
            return BtExpertReviewFragment()
        }
    }

    /**
     * Indexes listItem by position, which matches the adapter's getCount and getItem; the entry's
     * infoUrl is passed under the "content" key with type "10".
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        Launcher.with(this, InfoDetailsActivity::class.java)
                .putExtra("title", listItem[position].title)
                .putExtra("time", listItem[position].time)
                .putExtra("content", listItem[position].infoUrl)
                .putExtra("type", "10")
                .execute()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_btexpert_review, container, false)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    /**
     * initAdapter needs the view inflated in onCreateView, and the dialog must be open before
     * loadData, because every path of loadData dismisses it.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initAdapter()
        loadDialog()
        loadData()
    }

    private fun loadData() {
        // When offline, no fetch starts, so the dialog is closed here and a toast is shown
        // instead.
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)) {
            getData()
        } else {
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData() {
        // Both lists are emptied before the background work starts, so a reload does not append to
        // old entries.
        listData.clear()
        listItem.clear()
        async {
            // Scrape the review entries from the list page
            val doc = try { Jsoup.connect(path).timeout(5000).get() } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(activity!!)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val document = Jsoup.parse(doc.toString())
            // Narrows the page to the #list container, then to item divs that also carry the
            // udv-clearfix class.
            val list: Elements = document.select("#list")
            val listDocument = Jsoup.parse(list.toString())
            val items: Elements = listDocument.select("div.item").select(".udv-clearfix")
            for (item in items) {
                val content = item.select("div.content")
                val infoUrl = content.select("div.c-title").select("a").attr("href").trim()
                val title = content.select("div.c-title").select("a").text().trim()
                val time = content.select("div.brief").select("a").text().trim()
                val imageUrl = item.select("div.avatar").select("img").attr("src").trim()
                val source = item.select("div.c-footer").select(".udv-clearfix").select("p.source").text().trim()
                // Entries missing a link, time or avatar URL are dropped; an empty title or source
                // is still kept.
                if (!infoUrl.isEmpty() && !time.isEmpty() && !imageUrl.isEmpty()) {
                    listData.add(ExpertReviewData(title, time, source, imageUrl, infoUrl))
                }
            }
            // The dialog is dismissed whether or not anything was parsed; with zero entries
            // listItem stays empty and the adapter is not notified.
            uiThread {
                SmartDialog.dismiss(activity!!)
                if (listData.size > 0) {
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadDialog() {
        SmartDialog.solo(activity!!, "数据加载中...").setCancelableOnTouchOutside(true).show()
    }

    private fun initAdapter() {
        myAdapter = MyAdapter(listItem, this)
        val listView = view!!.findViewById<ListView>(R.id.listView)
        listView.adapter = myAdapter
        listView.onItemClickListener = this
    }

    /**
     * Holds the fragment so that Glide loads are tied to its lifecycle; rows are recycled through
     * a ViewHolder kept in each view's tag.
     */
    class MyAdapter(var listItem: MutableList<ExpertReviewData>,
                    val context: BtExpertReviewFragment) : BaseAdapter() {
        override fun getItem(position: Int): Any = listItem[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = listItem.size

        /**
         * Both branches bind the same three fields, so a recycled row never keeps text or an image
         * from its earlier position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            if (convertView == null) {
                // Inflating with no parent gives a detached row view, which is then reused as
                // convertView in later calls.
                view = LayoutInflater.from(Utils.context).inflate(R.layout.item_expert_review, null)
                holder = ViewHolder(view)
                holder.text_title.text = listItem[position].title
                holder.text_time.text = listItem[position].time
                // Applies a circle crop as the default option before loading the avatar URL into
                // the row's ImageView.
                Glide.with(context).applyDefaultRequestOptions(RequestOptions.circleCropTransform()).load(listItem[position].imageUrl).into(holder.image)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
                holder.text_title.text = listItem[position].title
                holder.text_time.text = listItem[position].time
                Glide.with(context).applyDefaultRequestOptions(RequestOptions.circleCropTransform()).load(listItem[position].imageUrl).into(holder.image)
            }
            return view
        }

        /**
         * Looks up the title, time and image views once per inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder(viewItem: View) {
            var text_title: TextView = viewItem.findViewById(R.id.text_title)
            var text_time: TextView = viewItem.findViewById(R.id.text_time)
            var image: ImageView = viewItem.findViewById(R.id.image)
        }
    }
}
