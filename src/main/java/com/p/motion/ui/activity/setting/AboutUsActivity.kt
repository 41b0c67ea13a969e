/*
 * Shows the about-us screen. initData asks the backend for the about-us record through Retrofit,
 * then fills the content text, rendered from HTML, and the contact rows for WeChat, working hours,
 * email and QQ. Four document rows each request a document list by a numeric type. When that list
 * is not empty, the row opens TextActivity with the first entry's title and content. Every request
 * is enqueued asynchronously. A missing body is routed to an empty onFailure, and any code other
 * than 200 is dropped, so in both cases the screen stays unchanged.
 */
package com.p.motion.ui.activity.setting

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.TextView
import com.hjq.widget.layout.SettingBar
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.AboutUsBean
import com.p.motion.bean.DocumentListBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AboutUsActivity:AppActivity() {
    private val tvContent:TextView? by lazy { findViewById<TextView>(R.id.tvContent) }
    private val sbServiceWechat: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbServiceWechat) }
    private val sbWorkDay: SettingBar? by  lazy { findViewById<SettingBar>(R.id.sbWorkDay) }
    private val sbServiceEmail: SettingBar? by  lazy { findViewById<SettingBar>(R.id.sbServiceEmail) }

    private val sbServiceQQ: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbServiceQQ) }

    private val sbYinSi: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbYinSi) }
    private val sbXieYi: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbXieYi) }
    private val sbGongYue: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbGongYue) }
    private val sbGuiFan: SettingBar? by lazy { findViewById<SettingBar>(R.id.sbGuiFan) }

    var servicePhone : String  = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {

        // The four rows send the types 2, 3, 4 and 5 in the order they are wired here.
        sbYinSi?.setOnClickListener {
            sendDataUrl(2)
        }
        sbXieYi?.setOnClickListener {
            sendDataUrl(3)
        }
        sbGongYue?.setOnClickListener {
            sendDataUrl(4)
        }

        sbGuiFan?.setOnClickListener {
            sendDataUrl(5)
        }

    }

    private fun sendDataUrl(num: Int){
        val paramsUrl = HashMap<String,Any>()
        // This is the only parameter. For example, tapping sbGongYue sends type=4.
        paramsUrl["type"] = num
        var call: Call<DocumentListBean> = BackstageServiceCreator.create(SolnoNexApi::class.java).documentList(paramsUrl)
        call.enqueue(object : Callback<DocumentListBean?> {
            override fun onResponse(
                call: Call<DocumentListBean?>,
                response: Response<DocumentListBean?>
            ) {
                // A null body is wrapped in an HttpException and handed to onFailure. Because
                // onFailure returns Unit, the elvis return also ends onResponse.
                var backData = response.body() ?: return onFailure(call, HttpException(response))
                if (backData.code==200){
                    val dataUrlList = backData.data
                    // Only the first document is shown. A null or empty list opens nothing.
                    if (dataUrlList!=null&&dataUrlList.size>0){
                        val i = Intent(context, TextActivity::class.java)
                        i.putExtra("title", dataUrlList.get(0).title)
                        i.putExtra("content", dataUrlList.get(0).content)
                        startActivity(i)
                    }

                }
            }

            // Transport errors and null bodies both end here and are ignored, so the tap has no
            // visible effect.
            override fun onFailure(call: Call<DocumentListBean?>, t: Throwable) {

            }

        })
    }

    override fun initData() {
        sendData()
    }

    private fun sendData(){
        // Sent empty, because the about-us request carries no parameters.
        val paramsAgreement = HashMap<String, Any>()

        var call: Call<AboutUsBean> = BackstageServiceCreator.create(SolnoNexApi::class.java).aboutUs(paramsAgreement)
        call.enqueue(object : Callback<AboutUsBean?> {
            override fun onResponse(
                call: Call<AboutUsBean?>,
                response: Response<AboutUsBean?>) {
                var backData = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据："+backData)
                if (backData.code==200){
                    // The about text arrives as HTML and is turned into styled text. The contact
                    // values go into the right-hand text of their rows.
                    tvContent?.setText(Html.fromHtml(backData.data.about_content, Html.FROM_HTML_MODE_LEGACY))
                    sbServiceWechat?.setRightText(backData.data.wechat)
                    sbWorkDay?.setRightText(backData.data.work_time)
                    sbServiceEmail?.setRightText(backData.data.email)
                    sbServiceQQ?.setRightText(backData.data.qq)
                }
            }

            override fun onFailure(call: Call<AboutUsBean?>, t: Throwable) {
            }
        })
    }

    /**
     * Opens the dialer prefilled through a tel: URI. ACTION_DIAL leaves the call for the user to
     * confirm, so it needs no call permission.
     */
    fun callPhone( phoneNum: String) {
        // 跳到拨号界面
        val intent = Intent(Intent.ACTION_DIAL)
        // 设置拨打的电话号码
        intent.data = Uri.parse("tel:$phoneNum")

        startActivity(intent)
    }

}
