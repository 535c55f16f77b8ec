/*
 * Shows the home screen: a one-image banner, a set of entry views that open other screens, and a
 * news list scraped from a web page. onPostActivityCreated wires the views and banner, creates the
 * adapter, shows a loading dialog and then starts the load, and the adapter must exist before the
 * load finishes. getData downloads and parses the page on a background thread into the staging
 * list `list`, then on the UI thread copies it into `listItem`, the same list MyAdapter displays,
 * and notifies the adapter. Taps on entry views require a stored phone number, and taps on news
 * rows open a details screen.
 */
package com.example.eqixuetang.ui.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.eqixuetang.R
import com.example.eqixuetang.adapter.RecyclerAdapter
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.model.BannerData
import com.example.eqixuetang.model.OuterDiskData
import com.example.eqixuetang.model.dapan_data
import com.example.eqixuetang.ui.activity.ExchangeRateActivity
import com.example.eqixuetang.ui.activity.FuturesStartActivity
import com.example.eqixuetang.ui.activity.FuturesTypeActivity
import com.example.eqixuetang.ui.activity.GoldFuturesActivity
import com.example.eqixuetang.ui.activity.InfoDetailsActivity
import com.example.eqixuetang.ui.activity.LoginActivity
import com.example.eqixuetang.ui.activity.NewsMoreActivity
import com.example.eqixuetang.ui.activity.OuterDiskActivity
import com.example.eqixuetang.ui.activity.RiskNotificationActivity
import com.example.eqixuetang.ui.view.NestedListView
import com.example.eqixuetang.utils.ConnectionState
import com.example.eqixuetang.utils.EPreference
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils
import com.songbai.apparms.widget.banner.HomeBanner
import com.songbai.apparms.widget.dialog.SmartDialog

import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup
import java.io.IOException

/**
 * Handles its own view clicks and list-item clicks; initView and initAdapter register this
 * fragment as the listener.
 */
class BtHomeFragment : UniqueActivity.UniFragment(),View.OnClickListener,AdapterView.OnItemClickListener {
    var listData: MutableList<dapan_data> = ArrayList()
    lateinit var recyclerAdapter: RecyclerAdapter
    /**
     * MyAdapter holds this exact list by reference, so it is changed only in place (clear and
     * addAll) and never reassigned.
     */
    var listItem: MutableList<OuterDiskData> = arrayListOf()
    /**
     * Buffer filled by the background parse; it is copied into listItem only once parsing has
     * finished.
     */
    var list: MutableList<OuterDiskData> = arrayListOf()
    /**
     * Page that getData downloads; its #newsListContent element holds the news entries.
     */
    private var path = "http://futures.eastmoney.com/a/cqhdd.html"
    lateinit var myAdapter: MyAdapter

    /**
     * The position indexes listItem directly, the same list the adapter renders. The article URL
     * is passed under the "content" key with type "6".
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val title = listItem[position].title
        val time = listItem[position].time
        val infoUrl = listItem[position].infoUrl
        Launcher.with(this,InfoDetailsActivity::class.java)
            .putExtra("title",title)
            .putExtra("time",time)
            .putExtra("content",infoUrl)
            .putExtra("type","6")
            .execute()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_bthome, container, false)

    /**
     * The order matters: views and the adapter must exist before loadData, because the load's UI
     * callback calls myAdapter.notifyDataSetChanged on the lateinit adapter.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        initView()
        addBanner()
        initAdapter()
        loadDialog()
        loadData()
    }

    /**
     * Every path dismisses the dialog from loadDialog: here when offline, otherwise inside getData
     * on success or on IOException.
     */
    private fun loadData() {
        if (ConnectionState.getInstance().isNetworkConnected(activity!!)){
            getData()
        }else{
            SmartDialog.dismiss(activity!!)
            ToastUtil.showToast("当前网络状态不太好！")
        }
    }

    /**
     * The dialog is tied to the activity, which is why every dismiss call passes activity.
     */
    private fun loadDialog() {
        SmartDialog.solo(activity!!, "数据加载中...")
            .setCancelableOnTouchOutside(true)
            .show()
    }

    /**
     * The banner gets one entry built from a bundled drawable, passed as a URI string instead of a
     * resource id.
     */
    private fun addBanner() {
        val banners = ArrayList<BannerData>()
        banners.add(BannerData(imageTranslateUri(R.drawable.home_banner)))
        view!!.findViewById<HomeBanner>(R.id.banner).setHomeAdvertisement(banners)
    }

    /**
     * Builds a resource URI from the package, type and entry names. For R.drawable.home_banner the
     * path ends in "/drawable/home_banner".
     */
    private fun imageTranslateUri(resId: Int): String{
        return Uri.parse("android.resource://" + resources.getResourcePackageName(resId)
                + "/" + resources.getResourceTypeName(resId)
                + "/" + resources.getResourceEntryName(resId)).toString()
    }

    private fun getData(){
        // Both lists are cleared before fetching. The adapter is not notified here, so the old
        // rows stay on screen until a later notify.
        list.clear()
        listItem.clear()
        // Scrape the news list off the main thread, then show it on the UI thread
        async{

            // A failed or slow (over 5000 ms) connection throws IOException. The catch shows the
            // error on the UI thread and leaves the async block, so nothing is parsed.
            val document = try { Jsoup.connect(path).timeout(5000).get() } catch (e: IOException) {
                uiThread {
                    SmartDialog.dismiss(activity!!)
                    ToastUtil.showToast("当前网络状态不太好！")
                }
                return@async
            }
            val doc =  Jsoup.parse(document.toString())
            val data = doc.select("#newsListContent")
            // The container is parsed again on its own, so only li elements inside
            // #newsListContent are collected.
            val newsItems = Jsoup.parse(data.toString()).getElementsByTag("li")
            // Each li has an image div and a text div: its first p element is read as the title
            // and its third as the time; a missing one reads as "".
            newsItems.forEach { element ->
                val image = element.select("div.image").select("img").attr("src").trim()
                val text = element.select("div.text")
                val infoUrl = text.select("a").attr("href").trim()
                val title = text.select("p").eq(0).text().trim()
                val time = text.select("p").eq(2).text().trim()
                // Each li adds one entry, even when some of its fields came out empty.
                list.add(OuterDiskData(image,title,time,infoUrl))
            }
            uiThread {
                // With no parsed items, listItem stays empty.
                SmartDialog.dismiss(activity!!)
                if (list.size>0){
                    listItem.addAll(list)
                    myAdapter.notifyDataSetChanged()
                }
            }

        }

    }

    /**
     * Assigns myAdapter, which getData's UI callback relies on. The adapter is given listItem
     * itself, not a copy.
     */
    private fun initAdapter() {

        myAdapter = MyAdapter(listItem,this)
        view!!.findViewById<NestedListView>(R.id.listView).adapter = myAdapter
        view!!.findViewById<NestedListView>(R.id.listView).onItemClickListener = this


    }

    /**
     * All eight views share the single onClick handler below.
     */
    private fun initView() {
        view!!.findViewById<TextView>(R.id.text_BeginnerGuide).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_FuturesType).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_AdvancedKnowledge).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_RiskNotification).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linear_ExchangeRateMarket).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.linear_MessageDecision).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.text_more).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.image_more).setOnClickListener(this)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {}

    /**
     * A blank stored phone sends every click to LoginActivity before the id is checked. Each case
     * passes its own type string, and an unmatched id does nothing.
     */
    override fun onClick(v: View?) {
        if (EPreference.get().phone.isBlank()){
            Launcher.with(this,LoginActivity::class.java).execute()
            return
        }
        when (v?.id) {
            R.id.text_BeginnerGuide -> {
                Launcher.with(activity!!, FuturesStartActivity::class.java)
                    .putExtra("type", "0")
                    .execute()
            }
            R.id.text_AdvancedKnowledge -> {
                Launcher.with(activity!!, GoldFuturesActivity::class.java)
                    .putExtra("type", "1")
                    .execute()
            }
            R.id.text_FuturesType -> {
                Launcher.with(activity!!, FuturesTypeActivity::class.java)
                    .putExtra("type", "2")
                    .execute()
            }
            R.id.text_RiskNotification -> {
                Launcher.with(activity!!, RiskNotificationActivity::class.java)
                    .putExtra("type", "3")
                    .execute()
            }
            R.id.linear_ExchangeRateMarket -> {
                Launcher.with(activity!!, ExchangeRateActivity::class.java)
                    .putExtra("type", "5")
                    .execute()
            }
            R.id.linear_MessageDecision -> {
                Launcher.with(activity!!, OuterDiskActivity::class.java)
                    .putExtra("type", "6")
                    .execute()
            }
            R.id.text_more -> {
                Launcher.with(activity!!, NewsMoreActivity::class.java)
                    .putExtra("type", "9")
                    .execute()
            }
            // Same target and type as text_more, so the text and the image open the same screen.
            R.id.image_more -> {
                Launcher.with(activity!!, NewsMoreActivity::class.java)
                    .putExtra("type", "9")
                    .execute()
            }

        }
    }

    /**
     * Reads whatever is in the list it was given at construction, so it reflects changes to the
     * fragment's listItem after notifyDataSetChanged. The fragment is used as the Glide lifecycle
     * owner, and item ids are simply positions.
     */
    class MyAdapter(var listItem:List<OuterDiskData>,val context: BtHomeFragment):
        BaseAdapter(){
        override fun getItem(position: Int): Any {
            return listItem[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItem.size
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewItem: View
            val holder: ViewHolder
            // Without a recycled view, a new row is inflated with no parent and its ViewHolder is
            // stored in the tag. A recycled view reuses the holder from its tag, so findViewById
            // runs once per inflated row.
            if (convertView == null) {
                viewItem = LayoutInflater.from(Utils.getContext()).inflate(R.layout.item_home,null)
                holder = ViewHolder(viewItem)
                viewItem.tag = holder
            } else {
                viewItem = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.text_outerDisk_title.text = listItem[position].title
            holder.text_outerDisk_time.text = listItem[position].time
            // Every image load uses a rounded-corner transform with radius 10, and Glide loads the
            // image into the recycled ImageView.
            val myOptions = RequestOptions.bitmapTransform(RoundedCorners(10))
            Glide.with(context)
                .load(listItem[position].imageUrl)
                .apply(myOptions)
                .into(holder.image_outer_disk)
            return viewItem
        }
        /**
         * Looks up the three row views once per inflated row. The !! throws at construction if
         * item_home lacks any of these ids.
         */
        class ViewHolder(viewItem:View){
            var text_outerDisk_title = viewItem.findViewById<TextView>(R.id.text_outerDisk_title)!!
            var text_outerDisk_time = viewItem.findViewById<TextView>(R.id.text_outerDisk_time)!!
            var image_outer_disk = viewItem.findViewById<ImageView>(R.id.image_outer_disk)!!
        }

    }

}
