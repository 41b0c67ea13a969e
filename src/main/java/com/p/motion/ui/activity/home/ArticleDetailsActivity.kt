/*
 * Shows one article. Its id arrives as an Intent extra, getData requests the article by that id,
 * and the callback fills the title, the time and a WebView body. The WebView runs with JavaScript
 * on and uses an ArticleWebViewClient. That client keeps link navigation inside the view and calls
 * imgReset when each page finishes, to shrink images to the view's width. Errors end in a toast or
 * a log line.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.ArticleDetailResponse
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticleDetailsActivity : AppActivity() {

    private val titleView: TextView? by lazy {
        findViewById(R.id.tv_title)
    }
    private val timeView: TextView? by lazy {
        findViewById(R.id.tv_time)
    }
    private val contentView: WebView? by lazy {
        findViewById(R.id.tv_content)
    }
    private val imageView: ImageView? by lazy {
        findViewById(R.id.iv_image)
    }

    private var id: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_article_details
    }

    override fun initView() {

    }

    override fun initData() {
        // A missing extra, or a null id passed to start, leaves id at 0.
        id = intent.getIntExtra("id", 0)
        getData()

        // Setting these after getData works because the enqueued Retrofit callback is delivered
        // later on the main thread, not during this call.
        contentView?.settings?.javaScriptEnabled = true
        contentView?.webViewClient = ArticleWebViewClient()
    }

    /**
     * Injects a script into the loaded page that sets max-width 100% and automatic height on every
     * img element, so wide images scale down instead of overflowing sideways. JavaScript must be
     * enabled for it to run.
     */
    fun imgReset() {
        contentView?.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++) {" +
                    "var img = objs[i];  " +
                    "img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                    "}" +
                    "})()"
        )
    }

    private fun getData() {
        //hashmap输入参数
        val params = mutableMapOf<String, Any>()
        params["id"] = id
        val service = BackstageServiceCreator.create(SolnoNexApi::class.java)
        service.article_detail(params).enqueue(object : Callback<ArticleDetailResponse> {
            override fun onResponse(call: Call<ArticleDetailResponse>, response: Response<ArticleDetailResponse>) {
                //获取相应的状态码
                val code: Int = response.code()
                // Only HTTP 400 has its error body parsed for the server's msg. Any other failure
                // leaves body null and falls to the else branch.
                if (!response.isSuccessful && code == 400) {
                    // 处理400错误
                    val errorBody = response.errorBody()!!.string()
                    // 可以解析errorBody来获取更多的错误信息
                    LogUtil.e("Error code 400", errorBody)

                    val bean = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)!!
                    ToastUtils.show("失败 " + bean.msg)
                    return
                }
                val body = response.body()
                val article = body?.data
                LogUtil.e("接收资讯详情数据：" + article)
                // This checks the HTTP status, not a code field in the body, and that data came back.
                if (code == 200 && article != null) {
                    titleView!!.text = article.title
                    timeView!!.text = AppUtils.convertMillisToDate(article.add_time)
                    contentView!!.loadDataWithBaseURL(
                        null,
                        "<style> img{ max-width:100%; height:auto;} </style>" + article.content,
                        "text/html",
                        "UTF-8",
                        ""
                    )
                } else {
                    hideDialog()
                    toast("获取数据失败")
                }
            }

            override fun onFailure(call: Call<ArticleDetailResponse>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    inner class ArticleWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of handing them to another app.
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            imgReset()
        }
    }

    companion object {
        fun start(context: Context, id: Int?) {
            val intent = Intent(context, ArticleDetailsActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

}
