/*
 * Plays a video described by intent extras. onCreate calls only getDataJsonString, which binds the
 * back button, shows the title and date, hands the "url" extra to the player and loads the
 * "image_url" extra into the player's thumbnail with Glide. The player and the activity lifecycle
 * are tied together: back presses go to the player first, and onPause releases all videos.
 */
package com.example.eqixuetang.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.example.eqixuetang.R
import com.example.eqixuetang.base.BaseActivity
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import kotlinx.android.synthetic.main.activity_video.*
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.uiThread
import org.jsoup.Jsoup

class VideoActivity : BaseActivity(), View.OnClickListener {
    private var videoString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        getDataJsonString()
    }

    private fun getDataJsoupHtml() {
        back.setOnClickListener(this)
        //获取Intent传来的内容
        text_video_title.setText(intent.getStringExtra("title"))
        text_video_date.setText(intent.getStringExtra("date"))
        var url: String = intent.getStringExtra("infoUrl")
        getDataJsoupHtml(url)
    }

    private fun getDataJsoupHtml(path: String) {
        async {
            val doc = Jsoup.connect(path).timeout(5000).get()
            val content = doc.toString()
            val jscontent = Jsoup.parse(content)
            val data = jscontent.select("div.nrz")
            for (ele in data) {
                val span = ele.select("span")
                //取连接
                videoString = "http://www.fxsola.com" + span.select("embed").attr("src").trim()

                Log.e("videoString", videoString)
            }
            uiThread {
                video_view.setUp(videoString, 0, "")
            }
        }
    }

    /**
     * The back view is the only one given this listener, so every click here closes the screen.
     */
    override fun onClick(v: View?) {
        finish()
    }

    private fun getDataJsonString() {
        back.setOnClickListener(this)
        //获取Intent传来的内容
        val title = intent.getStringExtra("title")
        val date = intent.getStringExtra("date")
        val url = intent.getStringExtra("url")
        val imageUrl = intent.getStringExtra("image_url")
        text_video_title.setText(title)
        text_video_date.setText(date)
        video_view.setUp(url, 0, "")
        Glide.with(this)
            .load(imageUrl)
            .into(video_view.thumbImageView)
    }

    override fun onBackPressed() {
        // When backPress returns true the player has used the press itself, and the activity stays
        // open.
        if (JCVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the activity leaves the foreground, so no video keeps playing
        // behind another screen.
        JCVideoPlayer.releaseAllVideos()
    }

}
