/*
 * Lets the user pick one of two sex values, submits it to the backend, and on success opens the
 * home screen. Taps on either option's row or radio button go through onClick. onClick updates the
 * shared sex field and swaps the radio and icon states. The confirm button sends the current value
 * through postSex. The hardware back key is swallowed, so this screen is not left with that key.
 */
package com.p.motion.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.HashMap

class GenderSelectionActivity : AppActivity() {

    companion object {
        /**
         * Launches with a plain intent and no extras, using the caller's context to start the
         * activity.
         */
        fun start(activity: Context) {
            val intent = Intent(activity, GenderSelectionActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gender_selection
    }

    override fun initView() {
        // Registers this activity as the click handler for both rows, both radio buttons and the
        // confirm button; this first access also resolves those lazy views.
        setOnClickListener(llMasculineView, llWomanView, confrimView, rbMasculineView, rbWomanView)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The row and the radio button of each option run the same steps, so the UI looks the
            // same whichever is tapped: sex becomes 2, this radio is checked, the other is
            // unchecked, and the filled masculine icon shows beside the unfilled woman icon.
            R.id.ll_masculine -> {
                LogUtil.e("选择男性")
                sex = 2
                rbMasculineView?.isChecked = true
                rbWomanView?.isChecked = false
                ivMasculineView?.setImageResource(R.mipmap.icon_masculine)
                ivWomanView?.setImageResource(R.mipmap.icon_unwoman)
            }
            R.id.rb_masculine -> {
                LogUtil.e("选择男性")
                sex = 2
                rbMasculineView?.isChecked = true
                rbWomanView?.isChecked = false
                ivMasculineView?.setImageResource(R.mipmap.icon_masculine)
                ivWomanView?.setImageResource(R.mipmap.icon_unwoman)
            }
            // Mirrors the masculine branch with sex set to 1 and the icon states swapped.
            R.id.ll_woman -> {
                LogUtil.e("选择女性")
                sex = 1
                rbMasculineView?.isChecked = false
                rbWomanView?.isChecked = true
                ivMasculineView?.setImageResource(R.mipmap.icon_unmasculine)
                ivWomanView?.setImageResource(R.mipmap.icon_woman)
            }
            R.id.rb_woman -> {
                LogUtil.e("选择女性")
                sex = 1
                rbMasculineView?.isChecked = false
                rbWomanView?.isChecked = true
                ivMasculineView?.setImageResource(R.mipmap.icon_unmasculine)
                ivWomanView?.setImageResource(R.mipmap.icon_woman)
            }
            R.id.btn_confirm -> {
                LogUtil.e("提交数据")
                // Sends whatever sex holds now; if no option was tapped, that is the starting
                // value 2.
                postSex(sex)
            }
        }
    }

    private fun postSex(sex: Int) {
        // The progress dialog stays up until a failure path hides it; on success the activity is
        // finished instead.
        showDialog()
        // A missing uid falls back to an empty member_id rather than stopping the request.
        val uid = MMKVUtils.getString("uid", "")
        val dataMap: MutableMap<String, Any> = HashMap()
        dataMap["member_id"] = uid ?: ""
        dataMap["sex"] = sex

        BackstageServiceCreator.create(SolnoNexApi::class.java).setSex(dataMap).enqueue(object :
            Callback<BaseResponseBean> {
            override fun onResponse(
                call: Call<BaseResponseBean>,
                response: Response<BaseResponseBean>
            ) {
                // A response without a body, such as one with an HTTP error status, is passed to
                // onFailure as an HttpException, so both kinds of failure show the same toast.
                val responseBean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：" + responseBean)
                // Only code 200 counts as success; any other code keeps the user on this screen to
                // try again.
                if (responseBean.code == 200) {
                    toast(responseBean.msg)
                    HomeActivity.start(this@GenderSelectionActivity)
                    finish()
                } else {
                    hideDialog()
                    toast(getString(R.string.common_sub_failed))
                }
            }

            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                hideDialog()
                ToastUtils.show(getString(R.string.common_sub_failed))
            }
        })
    }

    /**
     * Value sent as sex: 2 for the masculine option, 1 for the woman option; it starts at 2.
     */
    private var sex: Int = 2
    /**
     * Each view is looked up on first use, which has to come after the layout from getLayoutId is
     * set, or findViewById finds nothing.
     */
    private val llMasculineView by lazy { findViewById<LinearLayout>(R.id.ll_masculine) }
    private val llWomanView by lazy { findViewById<LinearLayout>(R.id.ll_woman) }
    private val rbMasculineView by lazy { findViewById<RadioButton>(R.id.rb_masculine) }
    private val rbWomanView by lazy { findViewById<RadioButton>(R.id.rb_woman) }
    private val confrimView by lazy { findViewById<Button>(R.id.btn_confirm) }
    private val ivMasculineView by lazy { findViewById<ImageView>(R.id.iv_masculine) }
    private val ivWomanView by lazy { findViewById<ImageView>(R.id.iv_woman) }

    override fun initData() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Returning true for KEYCODE_BACK consumes the hardware back key so it does not close this
     * screen; every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //监听实体键盘上的回退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
