/*
 * Scrapes a news list page with Jsoup and shows each entry's image, title and time in a ListView,
 * opening a details screen when a row is tapped. onPostActivityCreated binds the adapter first,
 * then shows a loading dialog, then checks connectivity before fetching. The fetch runs in a
 * background block that fills listData. Only on the UI thread are those rows copied into listItem,
 * the same list object the adapter holds, followed by notifyDataSetChanged. The no-network,
 * failed-request and finished paths each dismiss the dialog.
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
import com.example.eqixuetang.R
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.model.OuterDiskData
import com.example.eqixuetang.ui.activity.InfoDetailsActivity
import com.example.eqixuetang.utils.ConnectionState
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import java.io.IOException

class BtNewsMoreFragment :  UniqueActivity.UniFragment(),AdapterView.OnItemClickListener{
    /**
     * Sends the tapped row's title, time and link URL (the URL under the key "content") with type
     * "6"; position indexes listItem, the list the adapter draws, so rows and data line up.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Launcher.with(this, InfoDetailsActivity::class.java)
            .putExtra("title", listItem.get(position).title)
            .putExtra("time", listItem.get(position).time)
            .putExtra("content", listItem.get(position).infoUrl)
            .putExtra("type", "6")
            .execute()
    }
    lateinit var myAdapter: MyAdapter
    private var path: String="http://futures.eastmoney.com/a/cqhdd.html"
    /**
     * listData is filled inside the background block; listItem is what the adapter reads and is
     * refilled only in the uiThread block, so the adapter is not shown rows while parsing is still
     * running.
     */
    var listData: MutableList<OuterDiskData> = ArrayList()
    var listItem: MutableList<OuterDiskData> = ArrayList()
    /**
     * Order matters: initAdapter needs the inflated view and must assign myAdapter before the
     * background block can call notifyDataSetChanged on it.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initAdapter()
        loadDialog()
        loadData()
    }
    private fun loadData(){
        if(ConnectionState.getInstance().isNetworkConnected(this.activity!!)){
            getData()
        }else{
            SmartDialog.dismiss(this.activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    private fun getData(){
        // Both lists are emptied before a fetch so that loading again does not append duplicate
        // rows.
        listData.clear()
        listItem.clear()
        // Scrape the news list in the background, then show it on the UI thread
        async {
            // Waits at most 5000 ms; a failed request ends the load as having no network does.
            val doc: Document = try { Jsoup.connect(path).timeout(5000).get() } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(activity!!)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            // The page is serialized and reparsed, then the #newsListContent selection is reparsed
            // again, so the li search covers only that container; if the container is absent,
            // items is empty and no rows are added.
            val document = Jsoup.parse(doc.toString())
            val element = document.select("#newsListContent")
            val items:Elements = Jsoup.parse(element.toString()).getElementsByTag("li")
            for(item in items){
                var image = item.select("div.image").select("img").attr("src").trim()
                val text = item.select("div.text")
                val infoUrl = text.select("a").attr("href").trim()
                // In each li's text block the first p element is the title and the third the time;
                // a missing one reads as "".
                val title = text.select("p").eq(0).text().trim()
                val time = text.select("p").eq(2).text().trim()
                if(image.isEmpty()){
                    listData.add(OuterDiskData("",title,time,infoUrl))
                }else{
                    listData.add(OuterDiskData(image,title,time,infoUrl))
                }
            }
            uiThread {
                // If no items were parsed, the list stays empty.
                SmartDialog.dismiss(activity!!)
                // Rows are copied only when at least one li was parsed; for example, 20 li
                // elements give 20 rows in listItem.
                if(listData.size>0){
                    listItem.addAll(listData)
                    myAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun loadDialog(){
        // Touching outside closes the dialog, but the background load keeps running.
        SmartDialog.solo(activity!!, "数据加载中...").setCancelableOnTouchOutside(true).show()
    }


    private fun initAdapter(){
        // The adapter keeps a reference to listItem itself, so later addAll calls appear after
        // notifyDataSetChanged without binding a new adapter.
        myAdapter =
            MyAdapter(listItem,this)
        requireView().findViewById<ListView>(R.id.listView).adapter = myAdapter
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener=this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // The inflated layout must contain the listView id that initAdapter looks up through
       // requireView.
       return inflater.inflate(R.layout.fragment_btcourier,container,false)
    }

    class MyAdapter(var listItem:List<OuterDiskData>,val context: BtNewsMoreFragment):BaseAdapter(){
        class ViewHolder(viewItem: View){
            var text_title: TextView = viewItem.findViewById(R.id.text_title)
            var text_time: TextView = viewItem.findViewById(R.id.text_time)
            var image: ImageView = viewItem.findViewById(R.id.image)
        }
        override fun getItem(position: Int): Any =listItem[position]
        override fun getCount(): Int=listItem.size
        override fun getItemId(position: Int): Long =position.toLong()
        /**
         * A recycled row reuses the ViewHolder stored in its tag, so findViewById runs once per
         * inflated row. Title, time and image are set on every call so that a reused row shows
         * nothing from its previous position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val viewHolder: ViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(Utils.context).inflate(R.layout.item_outer_disk, null)
                viewHolder = ViewHolder(view)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }
            viewHolder.text_title.text = listItem[position].title
            viewHolder.text_time.text = listItem[position].time
            // Glide is bound to the fragment, so image loads follow the fragment's lifecycle.
            Glide.with(context).load(listItem[position].imageUrl).into(viewHolder.image)
            return view
        }
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    companion object {
        /**
         * Passes no arguments; all state is built in onPostActivityCreated.
         */
        fun newInstance(): Fragment {
            return BtNewsMoreFragment()
        }
    }

}
