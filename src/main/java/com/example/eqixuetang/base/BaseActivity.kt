package com.example.eqixuetang.base

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {
    /**
     * Tags the requests an activity fires.
     */
    protected val TAG: String = javaClass.simpleName
}
