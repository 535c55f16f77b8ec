// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: starts an activity
// from a context or a fragment with string or parcelable extras.
package com.songbai.apparms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment

class Launcher private constructor(
    private val context: Context,
    private val fragment: Fragment?,
    clazz: Class<*>
) {
    private val intent = Intent(context, clazz)

    fun putExtra(key: String, value: String?): Launcher {
        intent.putExtra(key, value)
        return this
    }

    fun putExtra(key: String, value: Parcelable?): Launcher {
        intent.putExtra(key, value)
        return this
    }

    fun execute() {
        if (fragment != null) {
            fragment.startActivity(intent)
        } else {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context, clazz: Class<*>) = Launcher(context, null, clazz)

        @JvmStatic
        fun with(fragment: Fragment, clazz: Class<*>) =
            Launcher(fragment.requireContext(), fragment, clazz)
    }
}
