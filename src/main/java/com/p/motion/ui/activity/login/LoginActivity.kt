/*
 * Login screen with three modes: verification-code login, password login and guest entry. Tapping
 * a tab sets type, and that value decides which inputs the login button reads and which request it
 * sends. In code mode, getCode must succeed first; it sets isCode, stores vifity_code and starts
 * the resend countdown. Every successful login saves the token, uid and device id in MMKV, opens
 * HomeActivity and finishes this screen. On the first run a privacy popup must be accepted before
 * initPermissions registers the crash handler, the JSON-tolerance callback, the network listener
 * and the WeChat API.
 */
package com.p.motion.ui.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.hjq.gson.factory.GsonFactory
import com.hjq.gson.factory.ParseExceptionCallback
import com.hjq.toast.ToastUtils
import com.hjq.widget.view.ClearEditText
import com.lxj.xpopup.XPopup
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.GetCodeBean
import com.p.motion.bean.LoginBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.manager.ActivityManager
import com.p.motion.other.CrashHandler
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.my.MyWebActivity
import com.p.motion.ui.dialog.YinSiPopup
import com.p.motion.utils.DeviceUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class LoginActivity:AppActivity()  {

    companion object{
        /**
         * Opens this screen with a plain intent and no extras.
         */
        fun start(context: Context){
            context.startActivity(Intent(context,LoginActivity::class.java))
        }
    }

    /**
     * Created in initData and cancelled and nulled in onDestroy; getCode starts it only while it
     * is non-null.
     */
    private var time: TimeCount? = null
    /**
     * Read at click time from the phone field that matches type, then reused by login and saved on
     * success.
     */
    private var phone = ""
    /**
     * Token returned by a successful code request and sent back with a code login; it stays empty
     * until a code request returns 200.
     */
    private var vifity_code = ""
    /**
     * Text of et_verification_code taken when the button is pressed; a code login rejects it when
     * empty.
     */
    private var code = ""

    /**
     * Each lazy view is looked up on first access; if that happens before the content view exists,
     * findViewById returns null and the lazy keeps that null for good.
     */
    private val tv_send_code: TextView? by lazy {findViewById(R.id.tv_send_code)}
    private val tvPsLogin: TextView? by lazy {findViewById(R.id.tv_ps_login)}
    private val tvPsTitle: TextView? by lazy { findViewById(R.id.tv_ps_title) }
    private val et_login_phone: ClearEditText? by lazy { findViewById(R.id.et_login_phone) }
    private val et_verification_code: ClearEditText? by lazy { findViewById(R.id.et_verification_code) }
    private val btnLogin: AppCompatButton? by lazy { findViewById(R.id.btn_login) }

    /**
     * psLayout is made visible for type 1 and smsLayout for type 0.
     */
    private val psLayout:LinearLayout? by lazy { findViewById(R.id.ps_layout) }
    private val smsLayout:LinearLayout? by lazy { findViewById(R.id.sms_layout) }
    private val etSmsPhone:EditText? by lazy { findViewById(R.id.et_sms_phone) }
    private val etSmsPwd:EditText? by lazy { findViewById(R.id.et_sms_code) }
    private val tvSmsLogin:TextView? by lazy { findViewById(R.id.tv_sms_login) }

    //游客登录
    private val tvGuestLogin:TextView? by lazy { findViewById(R.id.tv_guest_login) }
    /**
     * Made visible only when type is 2.
     */
    private val guestLayout:LinearLayout? by lazy { findViewById(R.id.guest_layout) }


    private val tvRegister: TextView? by lazy { findViewById(R.id.tv_register) }
    private val tvForget: TextView? by lazy { findViewById(R.id.tv_forget) }

    /**
     * cb drives isAgreed; xy opens the agreement page in MyWebActivity.
     */
    private val cb: CheckBox? by lazy { findViewById(R.id.cb) }
    private val xy: TextView? by lazy { findViewById(R.id.xy) }


    override fun initView() {

        // Each tab sets type, gives its own label the accent colour and turns the other two black.
        // It hides the other panels with INVISIBLE, which keeps their space, and re-enables the
        // login button.
        tvPsLogin?.setOnClickListener{
            type = 1
            tvPsLogin!!.setTextColor(Color.parseColor("#8F86FF"))
            psLayout?.visibility = View.VISIBLE

            tvSmsLogin?.setTextColor(Color.parseColor("#000000"))
            smsLayout?.visibility = View.INVISIBLE

            tvGuestLogin?.setTextColor(Color.parseColor("#000000"))
            guestLayout?.visibility = View.INVISIBLE
            btnLogin?.text = "立即登录"
            btnLogin?.isEnabled = true
        }

        tvSmsLogin?.setOnClickListener{
            type = 0
            tvSmsLogin!!.setTextColor(Color.parseColor("#8F86FF"))
            psLayout?.visibility = View.INVISIBLE

            tvPsLogin?.setTextColor(Color.parseColor("#000000"))
            smsLayout?.visibility = View.VISIBLE

            tvGuestLogin?.setTextColor(Color.parseColor("#000000"))
            guestLayout?.visibility = View.INVISIBLE
            btnLogin?.text = "立即登录"
            btnLogin?.isEnabled = true
        }

        tvGuestLogin?.setOnClickListener{
            type = 2
            tvGuestLogin!!.setTextColor(Color.parseColor("#8F86FF"))
            guestLayout?.visibility = View.VISIBLE

            tvPsLogin?.setTextColor(Color.parseColor("#000000"))
            psLayout?.visibility = View.INVISIBLE

            tvSmsLogin?.setTextColor(Color.parseColor("#000000"))
            smsLayout?.visibility = View.INVISIBLE
            // Only guest mode changes the button label to its one-tap text; the other two tabs
            // restore the normal login label.
            btnLogin?.text = "一键进入"
            btnLogin?.isEnabled = true
        }


        // Checks run in this order: debounce, guest shortcut, code-request requirement, phone
        // length, agreement; the first one that fails stops the click.
        btnLogin?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            // 如果是游客登录，直接处理
            if (type == 2) {
                if (isAgreed) {
                    guestLogin()
                } else {
                    ToastUtils.show("请先阅读并同意p动平台《隐私与用户协议》")
                }
                return@setOnClickListener
            }

            // 密码/验证码登录逻辑
            if (!isCode && type == 1) {
                ToastUtils.show("请先获取验证码")
                return@setOnClickListener
            }
            if (type == 1) {
                phone = et_login_phone?.text.toString()
            } else {
                phone = etSmsPhone?.text.toString()
            }
            // Only the length is checked: "1380013800" (10 chars) is rejected, and any 11
            // characters pass, digits or not.
            if (phone.length == 11) {
                // Read in every mode, but login uses it only in type 1.
                code = et_verification_code?.text.toString()
                if (isAgreed) {
                    login()
                } else {
                    ToastUtils.show("请先阅读并同意p动平台《隐私与用户协议》")
                }
            } else {
                ToastUtils.show("手机号格式不正确")
            }
        }
        tv_send_code?.setOnClickListener{
            if (isFastClick()) {
                return@setOnClickListener
            }
            // The code request always takes the number from et_login_phone, whichever tab is
            // active.
            phone = et_login_phone?.text.toString()
            if (phone.length == 11){
                getCode()
            }else{
                ToastUtils.show("手机号格式不正确")
            }
        }

        xy?.setOnClickListener{
            MyWebActivity.start(this)
        }
        // isAgreed starts false, so the box must be ticked before any login or guest entry.
        cb?.setOnCheckedChangeListener{_, isChecked ->
            this.isAgreed = isChecked
        }

        tvRegister?.setOnClickListener{
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        tvForget?.setOnClickListener{
            startActivity(Intent(this, ForgetActivity::class.java))
        }

        //处理第一次主动请求权限政策处理
        if (MMKVUtils.getBoolean("isFirst",true)){
            val popup = YinSiPopup(this)
            popup.setListener { v->
                when(v.id){
                    R.id.btn_cancel->{
                        MMKVUtils.putBoolean("isFirst",false)
                        initPermissions()
                        popup.dismiss()
                    }
                    else->{
                        this.finish()
                    }
                }
            }
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .isRequestFocus(false)
                .dismissOnTouchOutside(false)
                .isClickThrough(false)
                .asCustom(popup)
                .show()
        }else{
            initPermissions()
        }
        // An enabled callback with an empty body consumes every back press sent through the
        // dispatcher.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 拦截返回，不做处理
            }
        })
    }

    override fun initData() {
        // 60 000 ms in 1 000 ms steps gives a 60-second resend lock with one tick per second.
        time = TimeCount(60000, 1000)
        MMKVUtils.getString("uid", "")
    }

    private fun initPermissions() {
        // 安装应用运行安全保护组件
        CrashHandler.register(application)
        // 设置 Json 解析容错监听
        GsonFactory.setParseExceptionCallback(object : ParseExceptionCallback {
            override fun onParseObjectException(typeToken: TypeToken<*>, fieldName: String, jsonToken: JsonToken) {

            }

            override fun onParseListException(
                typeToken: TypeToken<*>,
                fieldName: String,
                listItemJsonToken: JsonToken
            ) {

            }

            override fun onParseMapException(
                typeToken: TypeToken<*>,
                fieldName: String,
                mapItemKey: String,
                mapItemJsonToken: JsonToken
            ) {

            }
        })
        // 注册网络变化监听
        val manager = ContextCompat.getSystemService(application, ConnectivityManager::class.java)
        // Shows the toast only if the top activity is a LifecycleOwner in the RESUMED state;
        // otherwise it returns without notice.
        manager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                // 网络断开时，若前台页面处于可见状态则提示用户
                val activity: Activity? = ActivityManager.getInstance().topActivity
                if (activity !is LifecycleOwner) {
                    return
                }
                if (activity.getLifecycle().getCurrentState() !== Lifecycle.State.RESUMED) {
                    return
                }
                ToastUtils.show(R.string.common_network_error)
            }
        })
        // Creates the API with a null app id, then registers the id on the next line.
        val iwxapi = WXAPIFactory.createWXAPI(this, null)
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
    }
    private fun getCode(){
        // The request carries only the phone number.
        val map: MutableMap<String, Any> = HashMap()
        map["phone"] =phone
        BackstageServiceCreator.create(SolnoNexApi::class.java).getCode(map)
            .enqueue(object : Callback<GetCodeBean> {
                override fun onResponse(call: Call<GetCodeBean>, response: Response<GetCodeBean>) {
                    // A null body is routed to onFailure with an HttpException built from the
                    // response; the elvis operator returns the Unit that onFailure gives back.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    // On 200 it enables the button, sets isCode, keeps vifity_code for the login
                    // request and starts the countdown. Any other code clears isCode and shows the
                    // server message.
                    if (bean.code == 200){
                        LogUtil.e("接收数据："+bean.data)
                        btnLogin?.isEnabled = true
                        this@LoginActivity.isCode = true
                        vifity_code = bean.data.vifity_code
                        toast(
                            "发送成功"
                        )
                        if (time!=null){
                            time!!.start()
                        }
                    }else{
                        this@LoginActivity.isCode = false
                        toast(
                            response.body()?.msg
                        )
                    }
                }
                // Only logs, with no toast; clearing isCode makes a later code-mode press ask for
                // a code again.
                override fun onFailure(call: Call<GetCodeBean>, t: Throwable) {
                    this@LoginActivity.isCode = false
                    LogUtil.e(t.message.toString())
                }
            })
    }

    /**
     * True only after a code request returns 200; a failed request, a non-200 reply and onDestroy
     * all reset it.
     */
    private var isCode = false
    private var isPsLogin = false
    /**
     * Starts at 1, so the code-login branch applies until a tab is tapped.
     */
    var type = 1 // 1-验证码登录, 2-游客登录 0-密码登录
    private var isAgreed = false
    /**
     * Never runs for type 2, because the button sends guest mode to guestLogin. Type 1 sends
     * phone, code and vifity_code; any other type reads the password from etSmsPwd. An empty value
     * shows a toast and returns before any request is made.
     */
    private fun login(){
        val map: MutableMap<String, Any> = HashMap()
        when (type) {
            1 -> {
                if (code.isEmpty()) {
                    ToastUtils.show("请输入验证码")
                    return
                }
                map["phone"] = phone
                map["code"] = code
                map["vifity_code"] = vifity_code
            }
            else -> {
                var pwd = etSmsPwd?.text.toString()
                if (pwd.isEmpty()) {
                    ToastUtils.show("请输入密码")
                    return
                }
                map["phone"] = phone
                map["password"] = pwd
            }
        }
        // Inside apply the API object is the innermost receiver, so login(map) calls the API
        // method rather than this activity's login. The device fields are added to the map before
        // the request is sent.
        BackstageServiceCreator.create(SolnoNexApi::class.java).apply {
            map["device_id"] = DeviceUtils.getDeviceId(context)
            map["device_name"] = DeviceUtils.getDeviceName()
            login(map).enqueue(object : Callback<LoginBean> {
                override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    // On 200 it saves phone, token, uid and login_device_id, opens HomeActivity
                    // and finishes; any other code shows the server message. onFailure is empty,
                    // so a network error gives no feedback.
                    if (bean.code == 200) {
                        MMKVUtils.putString("phone", phone)
                        MMKVUtils.putString("token", bean.data.token)
                        MMKVUtils.putString("uid", bean.data.member_id)
                        MMKVUtils.putString("login_device_id", DeviceUtils.getDeviceId(context))
                        HomeActivity.start(context)
                        this@LoginActivity.finish()
                    } else {
                        toast(bean.msg)
                    }
                }

                override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                }
            })
        }

    }

    // 游客登录
    private fun guestLogin() {
        // Sends only device_id and device_name; no phone or agreement data goes into the map.
        val map: MutableMap<String, Any> = HashMap()
        val api = BackstageServiceCreator.create(SolnoNexApi::class.java)

        map["device_id"] = DeviceUtils.getDeviceId(context)
        map["device_name"] = DeviceUtils.getDeviceName()

        api.guestLogin(map).enqueue(object : Callback<LoginBean> {
            override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                val bean = response.body()
                if (bean == null) {
                    toast("游客登录失败，请稍后重试")
                    return
                }

                // Success needs both code 200 and non-null data; a null body or a failed call
                // shows its own retry toast.
                if (bean.code == 200 && bean.data != null) {
                    // Saves an empty phone and sets is_guest to true; the token, uid and device id
                    // are saved the same way as in login.
                    MMKVUtils.putString("phone", "")
                    MMKVUtils.putBoolean("is_guest", true)
                    MMKVUtils.putString("token", bean.data.token)
                    MMKVUtils.putString("uid", bean.data.member_id)
                    MMKVUtils.putString("login_device_id", DeviceUtils.getDeviceId(context))

                    HomeActivity.start(context)
                    finish()
                } else {
                    toast(bean.msg)
                }
            }

            override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                toast("游客登录失败，请检查网络后重试")
            }
        })
    }

    /**
     * Inner class so its callbacks can reach tv_send_code. Each tick locks the label and shows the
     * remaining seconds; onFinish shows the retry text and makes it clickable again.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() { // 计时完毕时触发
            tv_send_code?.setText("重新获取")
            tv_send_code?.setClickable(true)
        }

        override fun onTick(millisUntilFinished: Long) { // 计时过程显示
            tv_send_code?.setClickable(false)
            // Integer division truncates; 42 500 ms left shows "42s".
            tv_send_code?.setText((millisUntilFinished / 1000).toString() + "s")
        }
    }

    /**
     * Cancelling stops ticks from touching views after the activity is gone; nulling prevents a
     * later restart.
     */
    override fun onDestroy() {
        super.onDestroy()
        isCode = false
        if (time!=null){
            time!!.cancel()
            time = null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Returns true, consuming the event, for the back key and key code 205; every other key
     * returns false and is never passed to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 拦截返回键和 205 键码，其余按键不交给父类处理
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == 205
    }

}
