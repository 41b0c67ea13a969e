/*
 * Shows a membership purchase screen. It loads the plan list and one banner image from the
 * backend, lets the user pick a plan, and pays for it through Alipay or WeChat Pay. Tapping a row
 * in the horizontal list updates vipIndex and amt, and both pay buttons send vipIndex to the
 * backend. btn_pay receives an Alipay order string and runs PayTask on a worker thread, and the
 * result comes back through mHandler on the main thread. btn_pay2 receives prepay data, builds a
 * PayReq and sends it through wxApi, and onResp reacts to the WeChat result code. The
 * month/season/year card views are restyled by switchCard and do not change the plan selection.
 */
package com.p.motion.ui.activity.my

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.hjq.base.BaseAdapter
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.BuyVipResponse
import com.p.motion.http.model.HomeBannerBean
import com.p.motion.http.model.VipListBean
import com.p.motion.http.model.VipListRe
import com.p.motion.http.model.WXBuyData
import com.p.motion.ui.adapter.home.HomeBannerImageAdapter
import com.p.motion.ui.adapter.my.ActivateListAdapter
import com.p.motion.ui.bean.IntroduceListBaen
import com.p.motion.ui.bean.PayResult
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import com.youth.banner.util.LogUtils
import java.security.MessageDigest
import java.util.HashMap
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 *    desc   : 激活会员
 */
class ActivateNowActivity : AppActivity(),IWXAPIEventHandler {
    /**
     * Each view is looked up on first access and then cached by lazy. A null result is cached too,
     * so reading one before the content view exists would keep null for the life of the activity.
     */
    private val payView: AppCompatButton? by lazy { findViewById(R.id.btn_pay) }
    private val payView2: AppCompatButton? by lazy { findViewById(R.id.btn_pay2) }
    private val monthCardView: LinearLayout? by lazy { findViewById(R.id.ll_monthly_card) }
    private val seasonCardView: LinearLayout? by lazy { findViewById(R.id.ll_season_card) }
    private val yearCardView: LinearLayout? by lazy { findViewById(R.id.ll_year_card) }
    private val monthView: TextView? by lazy { findViewById(R.id.tv_month) }
    private val monthValueView: TextView? by lazy { findViewById(R.id.tv_month_value) }
    private val monthOldValueView: TextView? by lazy { findViewById(R.id.tv_month_old) }
    private val seasonView: TextView? by lazy { findViewById(R.id.tv_season) }
    private val seasonValueView: TextView? by lazy { findViewById(R.id.tv_season_value) }
    private val seasonOldValueView: TextView? by lazy { findViewById(R.id.tv_season_old) }
    private val yearView: TextView? by lazy { findViewById(R.id.tv_year) }
    private val yearValueView: TextView? by lazy { findViewById(R.id.tv_year_value) }
    private val yearOldValueView: TextView? by lazy { findViewById(R.id.tv_year_old) }
    private val tv_content: TextView? by lazy { findViewById(R.id.tv_content) }
    private val rcvActivateView: RecyclerView? by lazy { findViewById(R.id.rcv_activate) }
    /**
     * Created in initView. The list callbacks reach it through adapter?., so nothing happens if a
     * response arrives first.
     */
    private var adapter: ActivateListAdapter? = null

    /**
     * Rows in the adapter come from this same list (setData(dataList)), so a clicked position
     * indexes the plan shown at that row. It is replaced only when a non-empty list arrives.
     */
    private var dataList: List<VipListRe> = ArrayList()
    /**
     * Plan id sent as "id" by both pay buttons. It stays 1 until the list loads, then becomes the
     * first plan's id, and later the id of the tapped row.
     */
    private var vipIndex: Int = 1
    /**
     * Assigned in initView. addBanner dereferences it with !!, so the layout must contain
     * R.id.banner.
     */
    private var mBanner: Banner<IntroduceListBaen, HomeBannerImageAdapter>? =
        null
    /**
     * Cleared at the start of every getBannerData call and filled with at most one entry from the
     * response.
     */
    private val bannerImageList: MutableList<IntroduceListBaen> =
        ArrayList()
    
    /**
     * vip_price of the currently selected plan, set together with vipIndex on load and on row tap.
     */
    private var amt = ""

    // 微信APP_ID
    private val appId = "YOUR_WECHAT_APP_ID"
    /**
     * Used as partnerId in every PayReq built here, while the appId in buyVip2 comes from the
     * server response.
     */
    private val mchId ="YOUR_MCH_ID"
    private val apiKey = "YOUR_API_KEY"
    // 微信支付
    private lateinit var wxApi: IWXAPI


    //支付宝支付流程
    val APPID: String = ""
    val PID: String = ""
    val TARGET_ID: String = ""
    val RSA2_PRIVATE: String = ""
    val RSA_PRIVATE: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_activate_now
    }

    companion object {
        /**
         * Stores the title and content extras, which initView reads back to set the screen title
         * and tv_content.
         */
        fun start(context: Context,title:String, content: String) {
            val intent = Intent(context, ActivateNowActivity::class.java)
            intent.putExtra("title",title)
            intent.putExtra("content",content)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        mBanner = findViewById<Banner<IntroduceListBaen, HomeBannerImageAdapter>>(R.id.banner)
        setTitle(getString("title"))
        tv_content?.text = getString("content")

        // Routes these five views to onClick below, which maps each id to a payment or card
        // switch.
        setOnClickListener(payView, payView2, monthCardView, seasonCardView, yearCardView)

        findViewById<View>(R.id.ll_recharge_record)?.setOnClickListener {
            VipRechargeRecordActivity.start(this)
        }

        // Fills the format placeholder of me_text_19 with "30"; the result is only logged.
        val strValue = getString(R.string.me_text_19)
        val combinedResult = String.format(strValue, "30")
        LogUtil.e("组合值：$combinedResult")

        adapter = ActivateListAdapter(this)
        rcvActivateView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                adapter?.setSelectedItemPosition(position)
                // Looks up the plan by adapter position. This stays correct only while the adapter
                // holds exactly dataList.
                vipIndex = dataList[position].id
                LogUtil.e("选择会员ID：$vipIndex 会员类型：${dataList[position].vip_name}")
                amt=dataList[position].vip_price
            }
        })
        rcvActivateView?.adapter = adapter

        // wxApi is lateinit, so it must be created here before any WeChat callback or request can
        // use it; buyVip2 creates and registers it again on each tap.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true)

        // 将该app注册到微信
        wxApi.registerApp(appId)

    }

    /**
     * Both requests are asynchronous and independent, so the plan list and the banner may arrive
     * in either order.
     */
    override fun initData() {
        queryVipListData()
        getBannerData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_pay -> buyVip(vipIndex)
            R.id.btn_pay2 -> buyVip2(vipIndex)
            R.id.ll_monthly_card -> switchCard(0)
            R.id.ll_season_card -> switchCard(1)
            R.id.ll_year_card -> switchCard(2)
        }
    }


    private fun queryVipListData() {
        // The member id comes from MMKV under "uid", and an empty string is sent if nothing is
        // stored.
        val uid = MMKVUtils.getString("uid", "")
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["member_id"] = uid ?: ""
        BackstageServiceCreator.create(SolnoNexApi::class.java).vipList(requestBody).enqueue(object :
            Callback<VipListBean> {
            override fun onResponse(call: Call<VipListBean>, response: Response<VipListBean>) {
                // A missing body, such as from a non-2xx response, ends silently, and onFailure
                // below ignores network errors, so the list simply stays empty.
                val body = response.body() ?: return
                if (body.code == 200) {
                    val datas = body.data.res
                    // An empty res keeps the previous dataList and amt.
                    if (datas.isNotEmpty()) {
                        LogUtil.e("datas = $datas")

                        //更新会员列表
                        if (datas.isNotEmpty()) {
                            dataList = datas.toMutableList()
                        }
                        amt=dataList[0].vip_price
                    }

                    // Selects the first plan by default. For example, if res is [{id 3}, {id 5}],
                    // vipIndex becomes 3 and row 0 is highlighted. If no list ever arrived,
                    // vipIndex stays 1.
                    if (dataList.size > 0) {
                        vipIndex = dataList[0].id
                        adapter?.setData(dataList)
                        adapter?.setSelectedItemPosition(0)
                    }
                }
            }

            override fun onFailure(call: Call<VipListBean>, t: Throwable) {
            }
        })
    }

    /**
     * 购买会员
     */
    private fun buyVip(id: Int) {
        // Posts member_id and the plan id. On code 200 the data string is treated as an Alipay
        // order string and handed to goPay; any other code shows the backend msg. A null body or
        // network failure shows nothing.
        val uid = MMKVUtils.getString("uid", "")
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["member_id"] = uid ?: ""
        requestBody["id"] = id
        BackstageServiceCreator.create(SolnoNexApi::class.java).buyVip(requestBody).enqueue(object :
            Callback<BuyVipResponse> {
            override fun onResponse(call: Call<BuyVipResponse>, response: Response<BuyVipResponse>) {
                val body = response.body() ?: return
                if (body.code == 200) {
                    goPay(body.data)
                } else {
                    ToastUtils.show(body.msg)
                }
            }

            override fun onFailure(call: Call<BuyVipResponse>, t: Throwable) {
            }
        })
    }



    private fun buyVip2(id: Int) {
        // Recreating and re-registering here makes sure wxApi is bound to appId before sendReq in
        // the callback below.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true)

        // 将该app注册到微信
        wxApi.registerApp(appId)

        val uid = MMKVUtils.getString("uid", "")
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["member_id"] = uid ?: ""
        requestBody["id"] = id
        BackstageServiceCreator.create(SolnoNexApi::class.java).buyVip2(requestBody).enqueue(object :
            Callback<WXBuyData> {
            override fun onResponse(call: Call<WXBuyData>, response: Response<WXBuyData>) {
                val body = response.body() ?: return
                if (body.code == 200) {
                    // The request is filled from the backend response, including its precomputed
                    // sign, so no signing happens on the device in this path. Only partnerId comes
                    // from the local mchId, and package is the fixed "Sign=WXPay".
                    val req = PayReq()

                    req.appId = body.data.res.appId
                    req.partnerId = mchId
                    req.prepayId = body.data.prepay_id
                    req.packageValue = "Sign=WXPay"
                    req.nonceStr = body.data.res.nonceStr
                    req.timeStamp = body.data.res.timeStamp
                    req.sign = body.data.res.sign

                    LogUtil.e("!!_appid=" + req.appId + "&partnerid=" + req.partnerId +
                            "&prepayid=" + req.prepayId + "&package=" + req.packageValue +
                            "&noncestr=" + req.nonceStr + "&timestamp=" + req.timeStamp +
                            "&sigin" + req.sign);

                    // Hands the request to the WeChat app; the outcome is reported later through
                    // onResp.
                    wxApi.sendReq(req)

                } else {
                    ToastUtils.show(body.msg)
                }
            }

            override fun onFailure(call: Call<WXBuyData>, t: Throwable) {
            }
        })
    }

    /**
     * Builds and signs a PayReq locally from a given prepay id. The sign covers exactly the six
     * fields set on the request below, with the same nonce and timestamp values.
     */
    private fun invokeWechatPay(prepayId: String) {
        val nonceStr = generateNonceStr()
        // WeChat expects seconds, so milliseconds are divided by 1000 with integer division;
        // 12345678 ms becomes "12345".
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val sign = generateSignature(
            mutableMapOf(
                "appid" to appId,
                "partnerid" to mchId,
                "prepayid" to prepayId,
                "package" to "Sign=WXPay",
                "noncestr" to nonceStr,
                "timestamp" to timestamp
            )
        )

        val req = PayReq()
        req.appId = appId
        req.partnerId = mchId
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timestamp
        req.sign = sign

        LogUtil.e("!!_appid=" + req.appId + "&partnerid=" + req.partnerId +
                "&prepayid=" + req.prepayId + "&package=" + req.packageValue +
                "&noncestr=" + req.nonceStr + "&timestamp=" + req.timeStamp +
                "&sign" + req.sign);

        wxApi.sendReq(req)
    }

    private fun generateNonceStr(): String {
        // A random UUID is 36 characters with four dashes, so removing them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    private fun generateSignature(params: Map<String, String>): String {
        // toSortedMap orders keys by natural String order. For example, {prepayid=p, appid=a}
        // becomes "appid=a&prepayid=p&key=" before hashing.
        val sortedParams = params.toSortedMap()
        val signString = sortedParams.entries.joinToString("&") {
            "${it.key}=${it.value}"
        } + "&key="

        return hashToSHA256(signString)
    }

    private fun hashToSHA256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // SHA-256 gives 32 bytes; each is printed as two uppercase hex digits (a negative byte
        // such as -1 becomes "FF"), giving a 64-character string.
        return hashBytes.joinToString("") { "%02X".format(it) }
    }



    /**
     * 切换会员卡类型
     * @param type 0 月卡；1 季卡；2 年卡
     */
    private fun switchCard(type: Int) {
        // Exactly one card gets circle_blue_selector and the other two get the white variant. A
        // type outside 0..2 changes nothing. The !! requires all three card views to exist in the
        // layout.
        when (type) {
            0 -> {
                monthCardView!!.setBackgroundResource(R.drawable.circle_blue_selector)
                seasonCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                yearCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                changeCardTextColor(0)
            }
            1 -> {
                monthCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                seasonCardView!!.setBackgroundResource(R.drawable.circle_blue_selector)
                yearCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                changeCardTextColor(1)
            }
            2 -> {
                monthCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                seasonCardView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                yearCardView!!.setBackgroundResource(R.drawable.circle_blue_selector)
                changeCardTextColor(2)
            }
        }
    }

    /**
     * 切换会员卡文字颜色
     */
    private fun changeCardTextColor(type: Int) {
        // The highlighted card gets white text (1) and the other two get the gray scheme (0), so
        // the text always matches the background chosen in switchCard.
        when (type) {
            0 -> {
                changeTextColor(1, monthView!!, monthValueView!!, monthOldValueView!!)
                changeTextColor(0, seasonView!!, seasonValueView!!, seasonOldValueView!!)
                changeTextColor(0, yearView!!, yearValueView!!, yearOldValueView!!)
            }
            1 -> {
                changeTextColor(0, monthView!!, monthValueView!!, monthOldValueView!!)
                changeTextColor(1, seasonView!!, seasonValueView!!, seasonOldValueView!!)
                changeTextColor(0, yearView!!, yearValueView!!, yearOldValueView!!)
            }
            2 -> {
                changeTextColor(0, monthView!!, monthValueView!!, monthOldValueView!!)
                changeTextColor(0, seasonView!!, seasonValueView!!, seasonOldValueView!!)
                changeTextColor(1, yearView!!, yearValueView!!, yearOldValueView!!)
            }
        }
    }

    /**
     * 改变会员卡文字颜色
     * @param type 0 灰色；1 白色
     */
    private fun changeTextColor(
        type: Int,
        carView: TextView,
        valueView: TextView,
        oldValueView: TextView
    ) {
        // Type 0 grays the name and old price but keeps the current price dark so it stays
        // readable. Any type other than 0 or 1 leaves the colors unchanged.
        when (type) {
            0 -> {
                carView.setTextColor(resources.getColor(R.color.common_color_A1A6AD))
                valueView.setTextColor(resources.getColor(R.color.common_color_24262A))
                oldValueView.setTextColor(resources.getColor(R.color.common_color_A1A6AD))
            }
            1 -> {
                carView.setTextColor(resources.getColor(R.color.white))
                valueView.setTextColor(resources.getColor(R.color.white))
                oldValueView.setTextColor(resources.getColor(R.color.white))
            }
        }
    }


    // ***************获取banner图片*****************************

    /**
     * 获取图片
     */
    private fun getBannerData() {
        // Clearing first means each load shows only the entry from its own response.
        bannerImageList.clear()
        val requestBody: MutableMap<String, Any> = HashMap()
        requestBody["type"] = 5
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .bannerList(requestBody).enqueue(object :
            Callback<HomeBannerBean> {
            override fun onResponse(
                call: Call<HomeBannerBean>,
                response: Response<HomeBannerBean>
            ) {
                // Only an HTTP 400 gets its error body parsed, using GsonUtils into
                // BaseResponseBean, so its msg can be shown in a toast.
                if (!response.isSuccessful && response.code() == 400) {
                    // 获取错误信息字符串
                    val errorBody = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", errorBody)
                    // 解析错误信息
                    val data = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)
                    ToastUtils.show("失败 ${data!!.msg}")
                } else {
                    // Any other response without a body, such as other non-2xx codes, is passed to
                    // onFailure as an HttpException, which hides the dialog and logs it.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    LogUtil.e("接收banner数据：$body")
                    if (body.code == 200) {
                        val list = body.data
                        // 只取第一张图片
                        val data = list.firstOrNull()
                        if (data != null) {
                            bannerImageList.add(
                                IntroduceListBaen(
                                    data.id,
                                    data.photo,
                                    data.type,
                                    data.url
                                )
                            )
                        }
                        addBanner(bannerImageList)
                    } else {
                        // A non-200 code hides any loading dialog before showing the failure
                        // toast.
                        hideDialog()
                        toast("获取数据失败")
                    }
                }
            }

            override fun onFailure(call: Call<HomeBannerBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    private fun addBanner(bannerImageList: List<IntroduceListBaen>) {
        LogUtil.e("banner图片列表：" + bannerImageList.size)
        // A new adapter is built on every call, and the banner is tied to this activity's
        // lifecycle through addBannerLifecycleObserver.
        val adapter = HomeBannerImageAdapter(bannerImageList)
        mBanner!!.addBannerLifecycleObserver(this)
            .setIndicator(CircleIndicator(this))
            .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            .setAdapter(adapter)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            .setOnBannerListener { data, position ->
                LogUtil.e("点击的数据：" + data.toString() + " 下标：" + position
                        + " 学校ID：" + adapter.getData(position)?.id)
                // Opens the tapped banner's url with ACTION_VIEW, so the system picks the app that
                // handles it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getData(position)!!.url)))
            }
            .isAutoLoop(true)
    }


    override fun onReq(baseReq: BaseReq?) {
    }

    /**
     * Handles WeChat result codes: -2 closes the screen right away. -1 logs, shows an error dialog
     * and calls finish. 0 shows a success dialog and closes when it is confirmed. Any other code
     * does nothing.
     */
    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            -2 -> {
                finish()
            }
            -1 -> {
                LogUtils.d("fail:-1 错误 可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。")
                AlertDialog.Builder(this@ActivateNowActivity).setMessage("支付出错")
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.setTitle("提示")
                    .create()
                    .show()
                finish()
            }
            0 -> {
                LogUtils.d("test支付成功的回调方法--onResp--")
                AlertDialog.Builder(this@ActivateNowActivity).setMessage("支付成功")
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.setTitle("提示")
                    .create()
                    .show()
            }
        }
    }

    //支付宝支付流程开始
    private val SDK_PAY_FLAG = 1
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to mHandler so the UI reaction happens on the main thread.
     */
    private fun goPay(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@ActivateNowActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    // 支付回调
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        // The no-argument Handler is bound to the looper of the thread that creates it. That is
        // the thread constructing the activity, so these toasts and finish run on the main thread.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // The message object is the map returned by payV2, and PayResult reads
                    // resultStatus and result from it.
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功" )

                        finish()
                    } else {
                        // Any status other than the success value keeps the screen open and shows
                        // the whole PayResult in the toast.
                        ToastUtils.show("支付失败$payResult")
                    }
                }
            }
        }
    }
}
