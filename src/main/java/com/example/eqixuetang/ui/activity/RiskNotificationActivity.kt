/*
 * Shows a text screen whose content is set to the risk notification string only when the "type"
 * extra parses to 3; any other number leaves the layout's text, and a value that is not a number
 * throws.
 */
package com.example.eqixuetang.ui.activity

import android.os.Bundle
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_risk_notification.*

class RiskNotificationActivity : BaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_risk_notification)
            initView()
        }

    private fun initView() {
        val type=intent.getStringExtra("type")
        if (type.toInt()==3) text_content.setText(R.string.risk_notification)
    }
}
