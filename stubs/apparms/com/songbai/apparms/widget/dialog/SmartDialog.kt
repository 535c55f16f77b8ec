// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: one message dialog
// per activity, shown by solo(...).show() and closed by dismiss(activity).
package com.songbai.apparms.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import java.util.WeakHashMap

class SmartDialog private constructor(private val activity: Activity) {
    private val dialog: AlertDialog = AlertDialog.Builder(activity).create()

    fun setCancelableOnTouchOutside(cancelable: Boolean): SmartDialog {
        dialog.setCanceledOnTouchOutside(cancelable)
        return this
    }

    fun show() {
        if (!activity.isFinishing) dialog.show()
    }

    companion object {
        private val dialogs = WeakHashMap<Activity, SmartDialog>()

        @JvmStatic
        fun solo(activity: Activity, message: String): SmartDialog {
            val smartDialog = dialogs.getOrPut(activity) { SmartDialog(activity) }
            smartDialog.dialog.setMessage(message)
            return smartDialog
        }

        @JvmStatic
        fun dismiss(activity: Activity) {
            dialogs.remove(activity)?.dialog?.dismiss()
        }
    }
}
