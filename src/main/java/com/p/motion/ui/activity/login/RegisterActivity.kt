/*
 * Runs the phone registration screen: the user asks for an SMS code, then submits phone, code and
 * a password entered twice to create an account. A successful code request stores the server's
 * vifity_code, sets isCode and starts a 60-second countdown on the send-code label. The register
 * button checks isCode, the phone length and the agreement checkbox, then registerNow() checks the
 * passwords and posts everything. On success the phone, token and member id go to MMKV and the
 * gender selection screen opens. initData() must create the timer before any code response
 * arrives, because the success callback calls time.start().
 */
package com.p.motion.ui.activity.login

import android.os.CountDownTimer
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.GetCodeBean
import com.p.motion.bean.LoginBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.my.MyWebActivity
import com.p.motion.ui.activity.setting.GenderSelectionActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RegisterActivity:AppActivity(){
    val tv_send_code : TextView? by lazy { findViewById(R.id.tv_send_code) }
    val etPhone : EditText? by lazy { findViewById(R.id.et_register_phone) }
    val etCode : EditText? by lazy { findViewById(R.id.et_verification_code) }
    val etPwd : EditText? by lazy { findViewById(R.id.et_register_pwd) }
    val etAgain : EditText? by lazy { findViewById(R.id.et_register_again) }
    val btnRegister : AppCompatButton? by lazy { findViewById(R.id.btn_register) }
    val imgBack : ImageView? by lazy { findViewById(R.id.img_register_back) }
    val cb : CheckBox? by lazy { findViewById(R.id.cb) }
    val xy : TextView? by lazy { findViewById(R.id.xy) }
    /**
     * Assigned in initData(); reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var time : TimeCount
    /**
     * Becomes true only on a code-200 reply to the code request, and goes back to false on any
     * later failed request, so only the latest request decides whether registering is allowed.
     */
    var isCode = false
    private var isAgreed = false
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        tv_send_code?.setOnClickListener {
            if (isFastClick()) return@setOnClickListener

            phone = etPhone?.text.toString()
            // Only the length is checked, so any 11-character text passes, digits or not.
            if (phone.length == 11){
                requestVerificationCode()
            }else{
                ToastUtils.show("手机号格式不正确")
            }
        }
        imgBack?.setOnClickListener {
            finish()
        }
        btnRegister?.setOnClickListener {
            if (isFastClick()) return@setOnClickListener
            if (!isCode){
                ToastUtils.show("请先获取验证码")
                return@setOnClickListener
            }
            // The phone is read again here, so the number sent at registration is whatever the
            // field holds at click time.
            phone = etPhone?.text.toString()
            if (phone.length == 11){
                code = etCode?.text.toString()
                if (isAgreed){
                    registerNow()
                }else{
                    ToastUtils.show("请先阅读并同意p动平台《隐私与用户协议》")
                }
            }
            else{
                ToastUtils.show("手机号格式不正确")
            }
        }
        xy?.setOnClickListener {
            MyWebActivity.start(this@RegisterActivity)
        }
        cb?.setOnCheckedChangeListener { buttonView, isChecked ->
            isAgreed = isChecked
        }

    }

    /**
     * Checks run in order (password empty, confirmation empty, mismatch), and the first one that
     * fails shows its message and stops the request.
     */
    private fun registerNow() {
        val pwd = etPwd?.text.toString()
        if (pwd.isEmpty()){
            ToastUtils.show("请输入密码")
            return
        }

        val again = etAgain?.text.toString()
        if (again.isEmpty()){
            ToastUtils.show("请确认密码")
            return
        }

        if (pwd != again){
            ToastUtils.show("两次输入的密码不一致")
            return
        }
        val map = HashMap<String, Any>()
        map["phone"] = phone
        map["password"] = pwd
        map["password_two"] = again
        map["code"] = code
        // The value returned by the earlier code request is sent back with the typed code.
        map["vifity_code"] = vifity_code

        BackstageServiceCreator.create<SolnoNexApi>().register(map).enqueue(object : Callback<LoginBean> {
            override fun onResponse(call: Call<LoginBean>, response: Response<LoginBean>) {
                // A missing body, such as on a non-2xx reply, is passed to onFailure, which shows
                // the generic message.
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                // Success is judged by the code field in the body, not by the HTTP status.
                if (bean.code == 200){
                    MMKVUtils.putString("phone",phone)
                    MMKVUtils.putString("token",bean.data.token)
                    MMKVUtils.putString("uid",bean.data.member_id)
                    GenderSelectionActivity.start(context)
                    finish()
                }else{
                    toast(bean.msg)
                }
            }

            override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                toast("信息不完善，请重新填写")
            }
        })
    }

    override fun initData() {
        // The timer runs 60000 ms with one tick per 1000 ms, so the label counts down from about
        // 60s.
        time = TimeCount(60000,1000);

    }
    var code = ""
    var phone = ""
    var vifity_code = ""
    private fun requestVerificationCode() {
        val map = HashMap<String, Any>()
        map["phone"] = phone

        BackstageServiceCreator.create<SolnoNexApi>().getCode(map).enqueue(object :
            Callback<GetCodeBean> {
            override fun onResponse(call: Call<GetCodeBean>, response: Response<GetCodeBean>) {
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据："+bean.data)
                if (bean.code == 200){
                    // Re-enables the register button after a successful code request.
                    btnRegister?.isEnabled = true
                    isCode = true
                    vifity_code = bean.data.vifity_code
                    toast("发送成功")
                    time.start()
                }else{
                    isCode = false
                }
            }

            override fun onFailure(call: Call<GetCodeBean>, t: Throwable) {
                isCode = false
            }

        })

    }


    /**
     * 临时消息倒数组件
     */
     inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
      CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Lets the user ask for a new code once the minute has passed.
         */
        override fun onFinish() { //计时完毕时触发
            tv_send_code?.text = "重新获取"
            tv_send_code?.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) { //计时过程显示
            // Set on every tick so the label cannot be clicked while the countdown runs.
            tv_send_code?.isClickable = false
            // Integer division drops the fraction: for example, 45300 ms left shows "45s".
            tv_send_code?.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }
}
