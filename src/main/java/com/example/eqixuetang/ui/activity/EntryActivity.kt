package com.example.eqixuetang.ui.activity

import android.os.Bundle
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * The screen of one of Home's entries, titled with the entry's name; its content is not part of
 * this app yet.
 */
abstract class EntryActivity(private val titleRes: Int) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        title_name.setTitle(getString(titleRes))
    }
}
