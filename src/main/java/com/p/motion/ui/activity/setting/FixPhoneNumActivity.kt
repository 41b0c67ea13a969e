/*
 * Drives a screen for changing the account's phone number. The user requests a code for the old
 * number and for the new number, and each send button then runs its own one-minute countdown.
 * Submitting sends both numbers, both typed codes and the two vifity_code values returned by the
 * code requests. Click handlers, the sendVerify responses and checkData all write the shared
 * string fields, and the submit request reads them. The timers only exist after initData runs, and
 * a successful change clears stored data, closes every activity and opens the login screen.
 */
package com.p.motion.ui.activity.setting

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.hjq.widget.view.ClearEditText
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.BaseBean
import com.p.motion.bean.GetCodeBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class FixPhoneNumActivity : AppActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_fix_phone_num
    }

    /**
     * Each view is looked up lazily on first use, so the layout must already be set. A missing id
     * yields null, and the ?. calls then skip that view.
     */
    private val etCode1: ClearEditText? by lazy { findViewById(R.id.etCode1) }
    private val etCode2: ClearEditText? by lazy { findViewById(R.id.etCode2) }
    private val etPhone1: ClearEditText? by lazy { findViewById(R.id.etPhone1) }
    private val etPhone2: ClearEditText? by lazy { findViewById(R.id.etPhone2) }
    private val tv_send_code1: TextView? by lazy { findViewById(R.id.tv_send_code1) }
    private val tv_send_code2: TextView? by lazy { findViewById(R.id.tv_send_code2) }
    private val tvBtn: TextView? by lazy { findViewById(R.id.tvBtn) }

    /**
     * Locks the old-phone send button while counting down and shows the whole seconds left; with
     * 59,400 ms remaining, integer division shows "59s". When the countdown ends, the reset label
     * is restored and the button can be clicked again.
     */
    inner class OldPhoneTimeCount(millisInFuture: Long, countDownInterval: Long) :

        CountDownTimer(millisInFuture, countDownInterval) {


        override fun onFinish() {
            tv_send_code1?.run {
                text = "重新获取"
            }

            tv_send_code1?.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_send_code1?.isClickable = false
            tv_send_code1?.run {
                text = "${millisUntilFinished / 1000}s"
            }
        }
    }


    /**
     * Stays null until initData runs, so before then the safe-call start() in sendVerify starts no
     * countdown.
     */
    private var oldPhoneTime: OldPhoneTimeCount? = null

    /**
     * Same behaviour as OldPhoneTimeCount, applied to the new-phone send button tv_send_code2.
     */
    inner class NewPhoneTimeCount(millisInFuture: Long, countDownInterval: Long) :

        CountDownTimer(millisInFuture, countDownInterval) {


        override fun onFinish() {
            tv_send_code2?.run {
                text = "重新获取"
            }

            tv_send_code2?.isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            tv_send_code2?.isClickable = false
            tv_send_code2?.run {
                text = "${millisUntilFinished / 1000}s"
            }
        }
    }


    private var newPhoneTime: NewPhoneTimeCount? = null


    override fun initView() {
        tv_send_code1?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }
            // If etPhone1 is null, the null text becomes the string "null", which fails the length
            // check below.
            oldPhone = etPhone1?.text.toString()
            // This check only counts 11 characters; checkData tests for digits-only at submit
            // time.
            if (oldPhone.length == 11) {

                sendVerify(oldPhone, 1)
            } else {
                ToastUtils.show("手机号格式不正确")
            }

        }
        tv_send_code2?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }

            newPhone = etPhone2?.text.toString()
            if (newPhone.length == 11) {

                sendVerify(newPhone, 2)
            } else {
                ToastUtils.show("手机号格式不正确")
            }

        }

        // The submit handler sends a request only when checkData passes, which also stores the
        // latest field contents in the shared fields.
        tvBtn?.setOnClickListener {
            if (isFastClick()) {
                return@setOnClickListener
            }


            if (checkData()) {

                val uid = MMKVUtils.getString("uid", "").toString()
                val params = HashMap<String, Any>()
                params["member_id"] = uid
                params["old_phone"] = oldPhone
                params["old_code"] = oldCode
                params["phone"] = newPhone
                params["code"] = newCode
                // These two values stay empty strings unless the matching getCode call returned
                // code 200.
                params["old_vifity_code"] = old_vifity_code
                params["vifity_code"] = vifity_code

                BackstageServiceCreator.create(SolnoNexApi::class.java).updatePhone(params)
                    .enqueue(object : Callback<BaseBean> {
                        override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                            // A missing body is passed to onFailure wrapped in HttpException, and
                            // onFailure does nothing here.
                            val baseBean = response.body() ?: return onFailure(call, HttpException(response))
                            LogUtil.e("接收数据：$baseBean")
                            // Only code 200 clears MMKV storage, finishes every activity and opens
                            // LoginActivity. The server message is shown as a toast for any code.
                            if (baseBean.code == 200) {

                                MMKVUtils.clearAll()
                                ActivityManager.getInstance().finishAllActivities()
                                startActivity(Intent(getContext(), LoginActivity::class.java))

                            }
                            toast(baseBean.msg)
                        }

                        override fun onFailure(call: Call<BaseBean>, t: Throwable) {

                        }
                    })
            }
        }
    }

    /**
     * These fields are shared between the click handlers, the network callbacks and checkData.
     */
    var oldPhone = ""
    var newPhone = ""

    var oldCode = ""
    var newCode = ""

    var old_vifity_code = ""
    var vifity_code = ""

    // num 1 requests a code for the old phone, any other value for the new phone
    fun sendVerify(phone: String, num: Int) {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        BackstageServiceCreator.create(SolnoNexApi::class.java).getCode(params)
            .enqueue(object : Callback<GetCodeBean> {
                override fun onResponse(call: Call<GetCodeBean>, response: Response<GetCodeBean>) {
                    val baseBean = response.body() ?: return onFailure(call, HttpException(response))
                    LogUtil.e("接收数据：$baseBean")
                    // Only code 200 stores the returned vifity_code for the chosen number and
                    // starts its timer. Other codes show no message.
                    if (baseBean.code == 200) {

                        if (num == 1) {
                            old_vifity_code = baseBean.data.vifity_code
                            oldPhoneTime?.start()
                        }else{
                            vifity_code = baseBean.data.vifity_code
                            newPhoneTime?.start()
                        }
                        toast("发送成功")

                    }
                }

                override fun onFailure(call: Call<GetCodeBean>, t: Throwable) {

                }
            })
    }
    /**
     * Checks run in order: old phone, new phone, old code, new code, and each failure shows a
     * toast and returns false. For example, an old number of "13800000000" with a new number
     * "1380000000" (10 chars) fails at the second check. Codes must be exactly 4 characters, but
     * they are not checked for digits.
     */
    fun checkData(): Boolean {
        oldPhone = etPhone1?.text.toString()
        newPhone = etPhone2?.text.toString()
        if (oldPhone.length == 11 && TextUtils.isDigitsOnly(oldPhone)) {
            if (newPhone.length == 11 && TextUtils.isDigitsOnly(newPhone)) {
                oldCode = etCode1?.text.toString()
                newCode = etCode2?.text.toString()
                if (!TextUtils.isEmpty(oldCode) && oldCode.length == 4) {
                    if (!TextUtils.isEmpty(newCode) && newCode.length == 4) {
                        return true
                    }
                    ToastUtils.show("请输入验证码")

                    return false
                }
                ToastUtils.show("请输入验证码")

                return false
            }
            ToastUtils.show("手机号格式不正确")
            return false
        }
        ToastUtils.show("手机号格式不正确")
        return false
    }

    override fun initData() {
        // Each timer runs for 60 × 1000 = 60,000 ms and ticks every 1,000 ms, so the label counts
        // down about one second per tick.
        oldPhoneTime = OldPhoneTimeCount(60 * 1000, 1000)
        newPhoneTime = NewPhoneTimeCount(60 * 1000, 1000)
    }
}
