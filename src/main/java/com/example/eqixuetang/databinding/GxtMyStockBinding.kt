package com.example.eqixuetang.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.eqixuetang.R
import com.example.eqixuetang.model.MyStockData

/**
 * Binding for res/layout/gxt_my_stock.xml, written by hand: no data-binding compiler runs here.
 */
class GxtMyStockBinding private constructor(val root: View) {
    private val textName: TextView = root.findViewById(R.id.text_name)
    private val textCurrent: TextView = root.findViewById(R.id.text_current)
    private val textUpDown: TextView = root.findViewById(R.id.text_upDown)

    var data: MyStockData? = null

    /**
     * Writes the row's name, price and change; upDown is stored as a fraction of the close.
     */
    fun executePendingBindings() {
        textName.text = data?.name
        textCurrent.text = data?.current
        textUpDown.text = data?.upDown?.let { "${it.toBigDecimal().movePointRight(2)}%" }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            GxtMyStockBinding(inflater.inflate(R.layout.gxt_my_stock, parent, attachToParent))
    }
}
