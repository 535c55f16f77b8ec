// Stand-in for the com.songbai.apparms app toolkit, which no registry serves: a title bar with a
// title and a right view, hidden until setRightVisible(true), that reads "加自选" until set.
package com.songbai.apparms.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val rightView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(32, 0, 32, 0)
        setBackgroundColor(Color.rgb(0x1e, 0x60, 0xb0))
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 18f
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        rightView.setTextColor(Color.WHITE)
        rightView.text = "加自选"
        rightView.visibility = View.GONE
        addView(rightView)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setRightText(text: CharSequence?) {
        rightView.text = text
    }

    fun setRightVisible(visible: Boolean) {
        rightView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnRightViewClickListener(listener: View.OnClickListener?) {
        rightView.setOnClickListener(listener)
    }
}
