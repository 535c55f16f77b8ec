// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: the home banner
// shows the image of its first advertisement (the real one pages through them).
package com.songbai.apparms.widget.banner

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView

class HomeBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    interface Advertisement {
        val uri: String
    }

    fun setHomeAdvertisement(advertisements: List<Advertisement>) {
        if (advertisements.isEmpty()) setImageDrawable(null)
        else setImageURI(Uri.parse(advertisements[0].uri))
    }
}
