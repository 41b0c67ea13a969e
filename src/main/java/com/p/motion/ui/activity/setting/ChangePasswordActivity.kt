/*
 * Implements a password-reset screen where the user enters a phone number, requests an SMS code,
 * then submits that code with a new password typed twice. The send-code click checks the phone
 * length and requests a code. A 200 reply sets isCode, keeps the server's vifity_code and starts a
 * countdown that locks the send button. The submit click refuses until isCode is set, rechecks the
 * phone, then validates the passwords and posts everything through the forget call. The countdown
 * object is lateinit and assigned only in initData, so initData must run before a code reply
 * arrives.
 */
package com.p.motion.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.GetCodeBean
import com.p.motion.bean.LoginBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * @Description 修改密码
 * */
class ChangePasswordActivity : AppActivity() {

    /**
     * Built with 60000 ms total and 1000 ms ticks, and started only after a successful code
     * request.
     */
    lateinit var time: TimeCount
    /**
     * Set true only by a 200 code reply and false on any other reply or failure; the submit click
     * checks it first.
     */
    var isCode = false
    var code: String = ""
    /**
     * Taken from the code reply's data and sent back unchanged in the reset request.
     */
    var vifity_code: String = ""
    val tv_send_code by lazy { findViewById<TextView>(R.id.tv_send_code) }
    val etPhone by lazy { findViewById<EditText>(R.id.etPhone) }
    val etCode by lazy { findViewById<EditText>(R.id.et_verification_code) }
    val etPwd by lazy { findViewById<EditText>(R.id.et_register_pwd) }
    val etAgain by lazy { findViewById<EditText>(R.id.et_register_again) }
    val tvBtn by lazy { findViewById<TextView>(R.id.tvBtn) }
    val imgBack by lazy { findViewById<ImageView>(R.id.img_register_back) }
    /**
     * Refilled from the phone field on each click; both network requests read this field rather
     * than the text box.
     */
    var phone: String = ""

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        tv_send_code?.setOnClickListener(View.OnClickListener {
            if (isFastClick()) return@OnClickListener
            phone = etPhone?.text.toString()
            // Only the length is checked, so a 10-character entry shows the format toast and makes
            // no request.
            if (phone.length == 11)
                requestVerificationCode()
            else
                ToastUtils.show("手机号格式不正确")
        })
        imgBack?.setOnClickListener { finish() }
        tvBtn?.setOnClickListener(View.OnClickListener {

            if (isFastClick()) return@OnClickListener

            if (!isCode) {
                ToastUtils.show("请先获取验证码")
                return@OnClickListener
            }
            phone = (etPhone?.text.toString())
            if (phone.length != 11) {
                ToastUtils.show("手机号格式不正确")
                return@OnClickListener
            } else {
                // The typed code is captured only after the phone passes, right before
                // resetPassword reads it from this field.
                code = etCode?.text.toString()
            }
            resetPassword()
        })
    }

    /**
     * Stops at the first failing check with a toast, in the order of empty password, empty
     * confirmation, then mismatch, and only afterwards builds the request body.
     */
    private fun resetPassword() {
        val pwd: String = etPwd?.text.toString()
        if (pwd.length == 0) {
            ToastUtils.show("请输入密码")
            return
        }
        val pwdAgain: String = etAgain?.text.toString()
        if (pwdAgain.length == 0) {
            ToastUtils.show("请确认密码")
            return
        }
        if (pwd != pwdAgain) {
            ToastUtils.show("两次输入的密码不一致")
            return
        }
        val hashMap: HashMap<String, Any> = HashMap<String, Any>()
        hashMap.put("phone", phone)
        hashMap.put("password", pwd)
        hashMap.put("password_two", pwdAgain)
        hashMap.put("code", code);
        hashMap.put("vifity_code", vifity_code);

        val api = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val forget = api.forget(hashMap)
        forget.enqueue(object : Callback<LoginBean?> {
            override fun onResponse(call: Call<LoginBean?>, response: Response<LoginBean?>) {
                // A null body, such as an error status, is passed to onFailure with an
                // HttpException, so the user sees the same message as a network failure.
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                // Any code other than 200 shows the server's msg and keeps the screen open.
                if (bean.code == 200) {
                    // Saves the phone, token and member_id under the keys phone, token and uid
                    // before closing.
                    MMKVUtils.putString("phone", phone)
                    MMKVUtils.putString("token", bean.data.token)
                    MMKVUtils.putString("uid", bean.data.member_id)
                    toast("修改密码成功")
                    finish()
                } else {
                    toast(bean.msg)
                }
            }

            override fun onFailure(call: Call<LoginBean?>, t: Throwable) {
                toast("信息不完善，请重新填写")
            }
        })
    }

    override fun initData() {
        time = TimeCount(60000, 1000)
    }

    /**
     * 通过网络请求来获取验证码
     */
    private fun requestVerificationCode() {
        val map = HashMap<String, Any>()
        map["phone"] = phone
        val api = BackstageServiceCreator.create(SolnoNexApi::class.java)
        api.getCode(map).enqueue(object : Callback<GetCodeBean?> {
            override fun onResponse(
                call: Call<GetCodeBean?>,
                response: Response<GetCodeBean?>
            ) {
                // A null body is treated like a failed request, which clears isCode.
                val bean: GetCodeBean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：" + bean.data)
                if (bean.code == 200) {
                    tvBtn?.isEnabled = true
                    isCode = true
                    vifity_code = bean.data.vifity_code
                    toast("发送成功")
                    // The countdown starts only on success, so after a failed request the send
                    // button stays clickable.
                    time.start()
                } else {
                    isCode = false
                }
            }

            override fun onFailure(call: Call<GetCodeBean?>, t: Throwable) {
                isCode = false
            }
        })
    }


    /**
     * Each tick keeps the send button unclickable, and onFinish relabels it and makes it clickable
     * again.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() { //计时完毕时触发
            tv_send_code?.setText("重新获取")
            tv_send_code?.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) { //计时过程显示
            tv_send_code?.isClickable = false
            // Integer division turns 45300 ms remaining into "45s".
            tv_send_code?.setText((millisUntilFinished / 1000).toString() + "s")
        }
    }
}
