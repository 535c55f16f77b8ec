/*
 * Fills the container with one of four tab fragments, making a new fragment on every tab click and
 * colouring the clicked tab. Home is shown only on a fresh start; after recreation, the fragment
 * manager brings back the fragment it held.
 */
package com.example.eqixuetang.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import com.example.eqixuetang.ui.fragment.BtExpertReviewFragment
import com.example.eqixuetang.ui.fragment.BtHomeFragment
import com.example.eqixuetang.ui.fragment.BtQuotesFragment
import com.example.eqixuetang.ui.fragment.BtStockFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: Home, Quotes, Watchlist and Expert reviews behind four tabs.
 */
class MainActivity : BaseActivity(), View.OnClickListener {
    // A getter, so the synthetic views are looked up at each use, after setContentView, and not at
    // construction.
    private val tabs get() = listOf(tab_home, tab_quotes, tab_stock, tab_expert_review)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs.forEach { it.setOnClickListener(this) }
        if (savedInstanceState == null) onClick(tab_home)
    }

    override fun onClick(v: View) {
        // Any other view, tab_home included, falls to Home.
        val fragment: Fragment = when (v.id) {
            R.id.tab_quotes -> BtQuotesFragment()
            R.id.tab_stock -> BtStockFragment()
            R.id.tab_expert_review -> BtExpertReviewFragment.newInstance()
            else -> BtHomeFragment()
        }
        tabs.forEach {
            it.setTextColor(resources.getColor(if (it == v) R.color.tab_selected else R.color.black))
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
