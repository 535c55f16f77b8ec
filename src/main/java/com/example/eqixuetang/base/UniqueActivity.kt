package com.example.eqixuetang.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * An activity that shows one fragment, the one [createFragment] makes, as its whole content.
 */
abstract class UniqueActivity : BaseActivity() {

    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, createFragment())
                .commit()
        }
    }

    /**
     * A fragment that gets its arguments in [onCreateWithExtras] and does its set-up in
     * [onPostActivityCreated], once its view and activity exist and before onResume.
     */
    abstract class UniFragment : Fragment() {

        abstract fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?)

        abstract fun onPostActivityCreated(savedInstanceState: Bundle?)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            onCreateWithExtras(savedInstanceState, arguments)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            onPostActivityCreated(savedInstanceState)
        }
    }
}
