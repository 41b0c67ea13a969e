/*
 * Displays one fixed web page in a WebView with JavaScript enabled; it reads nothing from the
 * Intent, and initData does nothing.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient

import com.p.motion.R
import com.p.motion.app.AppActivity

class MyWebActivity : AppActivity() {

    private val webView: WebView? by lazy { findViewById(R.id.webView) }
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyWebActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun initView() {
        webView?.settings?.javaScriptEnabled = true
        // Setting a plain WebViewClient keeps link navigation inside this WebView rather than
        // handing it to an external browser.
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl("https://portal.example/")
    }

    override fun initData() {

    }
}
