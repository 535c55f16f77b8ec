// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: a short toast on the
// application context.
package com.songbai.apparms.utils

import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun showToast(message: String) {
        Toast.makeText(Utils.getContext(), message, Toast.LENGTH_SHORT).show()
    }
}
