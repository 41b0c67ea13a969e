/*
 * Runs the password-reset screen, where the user asks for an SMS code and then sets a new
 * password. The send-code click checks the phone length and calls getCode. On a server code of
 * 200, that reply stores vifity_code, sets isCode and starts a 60-second countdown on the send
 * label. The submit click needs isCode, reads the phone and code again, and resetPassword checks
 * both password fields before posting everything to forget. A 200 reply saves phone, token and uid
 * with MMKVUtils and opens HomeActivity. time is assigned only in initData, so that must run
 * before a code request succeeds.
 */
package com.p.motion.ui.activity.login

import android.os.CountDownTimer
import android.view.View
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
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ForgetActivity : AppActivity() {
    val tv_send_code: TextView? by lazy { findViewById(R.id.tv_send_code) }
    val etPhone: EditText? by lazy { findViewById(R.id.et_register_phone) }
    val etCode: EditText? by lazy { findViewById(R.id.et_verification_code) }
    val etPwd: EditText? by lazy { findViewById(R.id.et_register_pwd) }
    val etAgain: EditText? by lazy { findViewById(R.id.et_register_again) }
    val btnRegister: AppCompatButton? by lazy { findViewById(R.id.btn_register) }
    val imgBack: ImageView? by lazy { findViewById(R.id.img_register_back) }
    /**
     * Countdown for the send label, built in initData; calling start() before that assignment
     * throws.
     */
    lateinit var time: TimeCount

    /**
     * Gate for the submit button: set true only by a 200 getCode reply and set false by a non-200
     * reply or a failure.
     */
    var isCode = false
    public var phone = ""
    public var code = ""
    /**
     * Value returned with a sent code and posted back with the reset request.
     */
    public var vifity_code = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_forget
    }

    override fun initView() {
        tv_send_code?.setOnClickListener(View.OnClickListener {
            if (isFastClick()) {
                return@OnClickListener
            } else {
               // If etPhone is null, this yields the four-character text "null", which fails the
               // length check.
               phone = etPhone?.text.toString()
                // Only the length is checked here, so any 11 characters are accepted.
                if (phone.length == 11) {
                    requestVerificationCode()
                } else {
                    ToastUtils.show("手机号格式不正确")
                }
            }
        })

        imgBack?.setOnClickListener { finish() }
        btnRegister?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            if (!isCode) {
                ToastUtils.show("请先获取验证码")
                return@setOnClickListener
            }
            // The phone is read again, so a number edited after the code was requested is the one
            // submitted.
            phone = etPhone?.text.toString()
            if (phone.length == 11) {
                code = etCode?.text.toString()
                resetPassword()
            } else {
                ToastUtils.show("手机号格式不正确")
            }
        }
    }
    //重置密码
    private fun resetPassword() {
        val pwd = etPwd?.text.toString()
        if (pwd.isEmpty()) {
            ToastUtils.show("请输入密码")
            return
        }
        val again = etAgain?.text.toString()
        if (again.isEmpty()) {
            ToastUtils.show("请确认密码")
            return
        }
        if (pwd != again) {
            ToastUtils.show("两次输入的密码不一致")
            return
        }
        // Carries the typed code and the stored vifity_code together, plus both password entries.
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["password"] = pwd
        params["password_two"] = again
        params["code"] = code
        params["vifity_code"] = vifity_code
        BackstageServiceCreator.create(SolnoNexApi::class.java).forget(params).enqueue(
            object : Callback<LoginBean> {
                override fun onResponse(
                    call: Call<LoginBean>,
                    response: Response<LoginBean>
                ) {
                    // A null body, as on a non-2xx status, goes to onFailure, so the user sees the
                    // generic message.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    // This is the server's own code in the body, separate from the HTTP status.
                    if (body.code == 200) {
                        MMKVUtils.putString("phone", phone)
                        MMKVUtils.putString("token", body.data.token)
                        MMKVUtils.putString("uid", body.data.member_id)
                        HomeActivity.start(context)
                        finish()
                    } else {
                        // Shows the server's message and stays on the screen for another attempt.
                        toast(body.msg)
                    }
                }

                override fun onFailure(call: Call<LoginBean>, t: Throwable) {
                    toast("信息不完善，请重新填写")
                }
            }
        )
    }

    //获取手机验证码
    private fun requestVerificationCode() {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        BackstageServiceCreator.create(SolnoNexApi::class.java).getCode(params).enqueue(
            object : Callback<GetCodeBean> {
                override fun onResponse(
                    call: Call<GetCodeBean>,
                    response: Response<GetCodeBean>
                ) {
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    // Logs the parsed data before the code check.
                    LogUtil.e("接收数据：" + body.data)
                    if (body.code == 200) {
                        btnRegister?.setEnabled(true)
                        isCode = true
                        vifity_code = body.data.vifity_code
                        toast("发送成功")
                        // Starts the countdown only after the server accepts, so a failed request
                        // leaves the label clickable at once.
                        time.start()
                    } else {
                        isCode = false
                    }
                }

                override fun onFailure(call: Call<GetCodeBean>, t: Throwable) {
                    // Clears the gate with no message to the user.
                    isCode = false
                }
            }
        )

    }

    override fun initData() {
        // 60000 ms in total with a tick every 1000 ms, so about 60 ticks before onFinish.
        time = TimeCount(60000, 1000) // 构造CountDownTimer对象
    }

    //设置验证码发送器
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Restores the label so another code can be requested once the countdown ends.
            tv_send_code?.text = "重新获取"
            tv_send_code?.setClickable(true)
        }

        /**
         * Runs every second and disables the label while counting down.
         */
        override fun onTick(millisUntilFinished: Long) {
            tv_send_code?.setClickable(false)
            // Integer division truncates, so 45800 ms left shows as "45s".
            tv_send_code?.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }
}
