package com.example.eqixuetang.ui.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import kotlinx.android.synthetic.main.activity_info_details.*

/**
 * Shows an article's title and time and loads its URL, the "content" extra.
 */
class InfoDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_details)
        text_title.text = intent.getStringExtra("title")
        text_time.text = intent.getStringExtra("time")
        // Links open inside this screen, not in a browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("content")?.let { webView.loadUrl(it) }
    }
}
