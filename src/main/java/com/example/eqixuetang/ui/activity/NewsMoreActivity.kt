/*
 * Shows BtNewsMoreFragment.newInstance() as the screen's only content through UniqueActivity.
 */
package com.example.eqixuetang.ui.activity

import androidx.fragment.app.Fragment
import com.example.eqixuetang.base.UniqueActivity
import com.example.eqixuetang.ui.fragment.BtNewsMoreFragment

class NewsMoreActivity : UniqueActivity() {
    override fun createFragment(): Fragment = BtNewsMoreFragment.newInstance()
}
