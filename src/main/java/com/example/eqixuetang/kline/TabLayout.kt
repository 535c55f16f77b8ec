/*
 * Lays out tabs as equal-width, centred text views in one row and keeps one of them selected,
 * colouring it and telling the listeners of each change. addTab numbers a tab by insertion order,
 * wires its click to selectTab and selects it while none is selected yet. A listener added after
 * the first addTab misses that first onTabSelected.
 */
package com.example.eqixuetang.kline

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.example.eqixuetang.R

/**
 * A strip of equal tabs. The first tab added is selected; a click selects its tab, telling the
 * listeners which tab was unselected and which selected, or that the selected one was reselected.
 */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val tabs = mutableListOf<Tab>()
    private val listeners = mutableListOf<OnTabSelectedListener>()
    private var selectedTab: Tab? = null

    fun newTab() = Tab(TextView(context))

    fun addTab(tab: Tab) {
        // Position is the list size before adding, so the first tab gets 0 and the third gets 2.
        tab.position = tabs.size
        tabs.add(tab)
        tab.view.gravity = Gravity.CENTER
        tab.view.setOnClickListener { selectTab(tab) }
        addView(tab.view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        markSelected(tab, false)
        if (selectedTab == null) selectTab(tab)
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    private fun selectTab(tab: Tab) {
        val previous = selectedTab
        // A click on the already selected tab only fires onTabReselected; colours stay as they
        // are.
        if (previous == tab) {
            listeners.forEach { it.onTabReselected(tab) }
            return
        }
        selectedTab = tab
        if (previous != null) {
            // The old tab is recoloured and announced before the new one, so onTabUnselected comes
            // before onTabSelected.
            markSelected(previous, false)
            listeners.forEach { it.onTabUnselected(previous) }
        }
        markSelected(tab, true)
        listeners.forEach { it.onTabSelected(tab) }
    }

    private fun markSelected(tab: Tab, selected: Boolean) {
        tab.view.isSelected = selected
        tab.view.setTextColor(resources.getColor(if (selected) R.color.tab_selected else R.color.black))
    }

    class Tab(internal val view: TextView) {
        var position = -1
            internal set

        fun setText(resId: Int): Tab {
            view.setText(resId)
            return this
        }
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }
}
