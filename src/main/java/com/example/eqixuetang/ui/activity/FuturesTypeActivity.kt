package com.example.eqixuetang.ui.activity

import android.os.Bundle
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * The screen of Home's "期货品种" entry; its content is not part of this app yet.
 */
class FuturesTypeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        title_name.setTitle(getString(R.string.futures_type))
    }
}
