/*
 * Shows the user's saved stocks from a local database as a list, switching between the list and an
 * empty view. A tap opens a quote screen, and a long press opens a popup to delete the stock or
 * move it to the top. Each change reloads the rows through refreshData and then emptyViewShow.
 * Deletions also write flags to the "addOrDeleteStock" preferences, and onResume reads flags from
 * the same file to remove rows by name before reloading. The adapter keeps its own copy of the
 * rows, and each holder binds one row through data binding and passes its clicks to the listener
 * the fragment sets.
 */
package com.example.eqixuetang.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.example.eqixuetang.R
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.databinding.GxtMyStockBinding
import com.example.eqixuetang.model.MyStockData
import com.example.eqixuetang.model.MyStockDatabase
import com.example.eqixuetang.ui.activity.QuotesInfoActivity
import com.songbai.apparms.Launcher
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.Utils

class BtStockFragment : UniqueActivity.UniFragment() {

    /**
     * Assigned in init; any use before init throws.
     */
    private lateinit var myStockAdapter: MyStockAdapter
    /**
     * Stays null until init runs; deleteItem and synchronizeData unwrap it with !!, so they must
     * only run after init.
     */
    var sharedPreferences: SharedPreferences? =null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_btstock, container, false)


    /**
     * The order matters: init creates the adapter that refreshData fills, and emptyViewShow reads
     * the row count that refreshData has just set. onClick must run before any row binds, since
     * onBindViewHolder unwraps the listener with !!.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        init()
        refreshData()
        emptyViewShow()
        onClick()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        // context!! throws if the fragment is not attached at this point.
        myStockAdapter = MyStockAdapter(context!!)
        sharedPreferences = requireActivity().getSharedPreferences("addOrDeleteStock",Context.MODE_PRIVATE)
    }



    private fun onClick() {
        myStockAdapter.setOnItemClickListener(object : MyStockAdapter.OnItemClickListener {
            @SuppressLint("NewApi")
            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onItemLongClick(view: View, myStockData: MyStockData) {
                // This runtime check matches the annotation, so the popup is only built on KitKat
                // or newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    showPopupWindow(view, myStockData)
            }
            // Every extra is passed as a string. name!! throws when the name is null, while the
            // other fields go through toString, so a null field arrives as "null".
            override fun onItemClick(myStockData: MyStockData) {
                Launcher
                    .with(requireActivity(), QuotesInfoActivity::class.java)
                    .putExtra("type", "1")
                    .putExtra("id", myStockData.id.toString())
                    .putExtra("name", myStockData.name!!)
                    .putExtra("upDown", myStockData.upDown.toString())
                    .putExtra("current", myStockData.current.toString())
                    .putExtra("close", myStockData.close.toString())
                    .putExtra("high", myStockData.high.toString())
                    .putExtra("low", myStockData.low.toString())
                    .putExtra("total_amount", myStockData.total_amount.toString())
                    .execute()
            }
        })
    }

    /**
     * Depends only on the adapter's count, so it must be called after setList has filled the list.
     */
    private fun emptyViewShow() {
        if (myStockAdapter.itemCount>0){
            requireView().findViewById<LinearLayout>(R.id.linear_stock).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linear_stock).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    @SuppressLint("InflateParams")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun showPopupWindow(view: View, myStockData: MyStockData) {
        // A new popup is made on each long press and shown at once below the pressed row, moved 20
        // px right and 20 px down. Being focusable, it takes key input while it is open.
        val popupWindow = PopupWindow()
            .apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                contentView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.stock_pop, null)
                setBackgroundDrawable(ColorDrawable(Color.WHITE))
                isOutsideTouchable = false
                isFocusable = true
                isTouchable = true
                showAsDropDown(view, 20, 20, Gravity.CENTER)
            }
        val textDelete = popupWindow.contentView.findViewById<TextView>(R.id.text_delete)
        val textTop = popupWindow.contentView.findViewById<TextView>(R.id.text_toTop)
        // Deletes the row, reloads the list and the empty view, then records flags for the deleted
        // stock in preferences.
        textDelete.setOnClickListener {
            MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao
                .delete(myStockData)
            refreshData()
            emptyViewShow()
            deleteItem(myStockData)
            ToastUtil.showToast("删除成功...")
            popupWindow.dismiss()
        }
        textTop.setOnClickListener {
            // The first stored row counts as the top one; the move relies on rows with smaller ids
            // coming first.
            val top = MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao.allMyStocks[0]
            // Rows are matched by name, not id, so a stock already at the top is left unchanged.
            if (top.name == myStockData.name) {
                ToastUtil.showToast("已经在顶部了.")
                popupWindow.dismiss()
            } else {
                // Re-insert the stock under a smaller id so it moves to the top
                MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao
                    .delete(myStockData)
                // A non-negative id becomes its negation, so 7 becomes -7. A negative id drops by
                // 20, so -7 becomes -27. Either way the new id is kept below the top row's id, so
                // the stock moves to the top and takes no other row's id.
                if (myStockData.id!! >= 0) {
                    // If the top row already has a negative id, the second argument wins; for
                    // example, id 5 with top id -10 gives minOf(-5, -11) = -11.
                    MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao
                        .insert(
                            MyStockData(
                                minOf(-myStockData.id!!, top.id!! - 1),
                                myStockData.name,
                                myStockData.current,
                                myStockData.close,
                                myStockData.upDown,
                                myStockData.high,
                                myStockData.low,
                                myStockData.total_amount
                            )
                        )
                } else {
                    // Example: id -3 with top id -30 gives minOf(-23, -31) = -31, one below the
                    // current top.
                    MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao
                        .insert(
                            MyStockData(
                                minOf(myStockData.id!! - 20, top.id!! - 1),
                                myStockData.name,
                                myStockData.current,
                                myStockData.close,
                                myStockData.upDown,
                                myStockData.high,
                                myStockData.low,
                                myStockData.total_amount
                            )
                        )
                }
                // The old row was deleted before the insert, so the stock appears once, under its
                // new id.
                refreshData()
                emptyViewShow()
                ToastUtil.showToast("置顶成功...")
                popupWindow.dismiss()
            }
        }
    }
    /**
     * Writes two keys: the stock's name followed by "deleteStatus" set to true, and the id as text
     * set to false. apply saves them in the background.
     */
    private fun deleteItem(myStockData: MyStockData) {
        val edit=sharedPreferences!!.edit()
        edit.putBoolean(myStockData.name+"deleteStatus", true)
        edit.putBoolean(myStockData.id.toString(), false)
        edit.apply()
    }

    /**
     * Runs the sync first, so rows removed elsewhere are gone before the list is reloaded.
     */
    override fun onResume() {
        super.onResume()
        synchronizeData()
        refreshData()
        emptyViewShow()
    }
    /**
     * When the stored boolean is false or missing, every row whose name equals the stored name is
     * deleted, including duplicates.
     */
    private fun synchronizeData() {
        val name=sharedPreferences!!.getString("nameDeleteRightView","")
        val type=sharedPreferences!!.getBoolean("typeDeleteRightView",false)
        val items = MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao.allMyStocks
        if (!type){
            for (index in items.indices){
                if(items[index].name == name)
                    MyStockDatabase.getInstanceAllowMain(Utils.getContext()).myStockDao
                        .delete(items[index])
            }
        }
    }

    private fun refreshData() {
        // setList sends no change notice. The new rows show because setting the adapter again
        // starts a fresh layout, and that layout runs after setList.
        val items = MyStockDatabase.getInstanceAllowMain(context!!).myStockDao.allMyStocks
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = myStockAdapter
        myStockAdapter.setList(items as ArrayList<MyStockData>)
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {

    }

    /**
     * Holds a private copy of the rows and passes each one, along with the listener, to its
     * holder.
     */
    class MyStockAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {
        private val list = arrayListOf<MyStockData>()
        private var onItemClickListener: OnItemClickListener? = null

        fun setOnItemClickListener(l: OnItemClickListener) {
            this.onItemClickListener = l
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = GxtMyStockBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return MyStockHolder(binding)
        }

        /**
         * Copies the given rows, so later changes to the caller's list do not reach the adapter.
         * No notify call is made here.
         */
        fun setList(list: ArrayList<MyStockData>) {
            this.list.clear()
            this.list.addAll(list)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is MyStockHolder)
                // Throws if no listener has been set before the first bind.
                holder.bindData(list[position],this.onItemClickListener!!)
        }

        interface OnItemClickListener {
            fun onItemClick(myStockData: MyStockData)
            fun onItemLongClick( view: View,myStockData: MyStockData)
        }

    }

    /**
     * Wraps one data-bound row view and connects its tap and long press to the listener.
     */
    class MyStockHolder(val binding: GxtMyStockBinding) : ViewHolder(binding.root) {
        fun bindData(myStockData: MyStockData, onItemClickListener: MyStockAdapter.OnItemClickListener) {
            binding.data = myStockData

            binding.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onItemClickListener.onItemClick(myStockData)
                }

            })

            binding.root.setOnLongClickListener (object :View.OnLongClickListener{
                override fun onLongClick(view: View?): Boolean {
                    // Returning true consumes the long press, so no tap fires after it.
                    onItemClickListener.onItemLongClick(view!!,myStockData)
                    return true
                }

            })

            // Forces the binding to apply now, so a recycled row shows the new stock before it is
            // drawn.
            binding.executePendingBindings()
        }
    }

}
