/*
 * Shows a screen whose title and HTML body come from the "title" and "content" extras of the
 * Intent, rendered in a title bar and a text view.
 */
package com.p.motion.ui.activity.setting

import android.text.Html
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.p.motion.R
import com.p.motion.app.AppActivity

class TextActivity : AppActivity() {

    private val tb1: TitleBar? by lazy {
        findViewById(R.id.tb1)
    }
    private val tvContent: TextView? by lazy {
        findViewById(R.id.tvContent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    override fun initView() {

    }

    override fun initData() {
        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")
        tb1?.title = title
        // The two-argument fromHtml overload exists from API 24.
        tvContent?.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)

    }
}
