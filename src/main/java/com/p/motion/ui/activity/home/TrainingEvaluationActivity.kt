/*
 * Shows the end-of-training screen. It parses the session JSON from the launching intent, posts a
 * completion record to the backend and shows the returned data as the score. start() puts the
 * extras, and initData() reads the JSON, takes its typeId and calls postTraining() with the time
 * and course level stored in MMKV. The three feeling rows switch their icons and text colours
 * through controlImage(), which also tracks the choice in feel. The quit button opens HomeActivity
 * and closes this screen.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.bean.StartTrainBean
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class TrainingEvaluationActivity : AppActivity() {

    companion object {
        /**
         * initData() reads the JSON back under the same "startTrainData" key, so both sides must
         * keep that key string.
         */
        fun start(context: Context, time: String,startTrainData:String) {
            val intent = Intent(context, TrainingEvaluationActivity::class.java)
            intent.putExtra("trainTime", time)
            intent.putExtra("startTrainData", startTrainData)
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up on first access, after the layout is set. A missing id gives null,
     * and the ?. calls then skip it.
     */
    private val scoreView: TextView? by lazy { findViewById(R.id.tv_score) }
    private val tvEx1View: TextView? by lazy { findViewById(R.id.tv_ex1) }
    private val tvEx2View: TextView? by lazy { findViewById(R.id.tv_ex2) }
    private val tvEx3View: TextView? by lazy { findViewById(R.id.tv_ex3) }
    private val ivEx1View: ImageView? by lazy { findViewById(R.id.iv_ex1) }
    private val ivEx2View: ImageView? by lazy { findViewById(R.id.iv_ex2) }
    private val ivEx3View: ImageView? by lazy { findViewById(R.id.iv_ex3) }
    private val quitView: AppCompatButton? by lazy { findViewById(R.id.btn_quit) }
    private val llEx1View: LinearLayout? by lazy { findViewById(R.id.llex1) }
    private val llEx2View: LinearLayout? by lazy { findViewById(R.id.llex2) }
    private val llEx3View: LinearLayout? by lazy { findViewById(R.id.llex3) }
    /**
     * Holds the bean parsed in initData(); its typeId is copied into id and sent as type_id.
     */
    var startTrain: StartTrainBean? = null
    var id: Int = 0

    override fun initView() {
        // This activity handles all four clicks, and onClick() tells them apart by view id.
        setOnClickListener(llEx1View, llEx2View, llEx3View, quitView)
    }

    override fun initData() {
        val startTrainData = intent.getStringExtra("startTrainData")
        LogUtil.e("1122$startTrainData")
        // The !! throws if the extra is missing or fails to parse, so the screen needs valid JSON
        // to start.
        startTrain = GsonUtils.fromJson(startTrainData,StartTrainBean::class.java)!!
        id = startTrain?.typeId!!
        // Defaults apply when the keys are absent: time 0 and level 1.
        postTraining(id, MMKVUtils.getLong("time",0), MMKVUtils.getInt("courseLevel",1))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llex1 -> controlImage(1)
            R.id.llex2 -> controlImage(2)
            R.id.llex3 -> controlImage(3)
            R.id.btn_quit -> {
                startActivity(Intent(this, HomeActivity::class.java))
                // finish() removes this screen, so Back from HomeActivity does not return here.
                finish()
            }
            else -> {
            }
        }
    }

    //切换
    private var feel = 1
    /**
     * The chosen row gets its highlighted icon and black text, and the other two get their plain
     * icons and grey text. For example, i=2 gives row 2 icon_expression5, row 1 icon_expression4
     * and row 3 icon_expression3. Values other than 1–3 change nothing.
     */
    private fun controlImage(i: Int) {
        when(i) {
            1 -> {
                feel = 1
                ivEx1View?.setImageResource(R.mipmap.icon_expression1)
                tvEx1View?.setTextColor(resources.getColor(R.color.black))
                ivEx2View?.setImageResource(R.mipmap.icon_expression2)
                tvEx2View?.setTextColor(resources.getColor(R.color.common_color_666666))
                ivEx3View?.setImageResource(R.mipmap.icon_expression3)
                tvEx3View?.setTextColor(resources.getColor(R.color.common_color_666666))
            }
            2 -> {
                feel = 2
                ivEx2View?.setImageResource(R.mipmap.icon_expression5)
                tvEx2View?.setTextColor(resources.getColor(R.color.black))
                ivEx1View?.setImageResource(R.mipmap.icon_expression4)
                tvEx1View?.setTextColor(resources.getColor(R.color.common_color_666666))
                ivEx3View?.setImageResource(R.mipmap.icon_expression3)
                tvEx3View?.setTextColor(resources.getColor(R.color.common_color_666666))
            }
            3 -> {
                feel = 3
                ivEx3View?.setImageResource(R.mipmap.icon_expression6)
                tvEx3View?.setTextColor(resources.getColor(R.color.black))
                ivEx1View?.setImageResource(R.mipmap.icon_expression4)
                tvEx1View?.setTextColor(resources.getColor(R.color.common_color_666666))
                ivEx2View?.setImageResource(R.mipmap.icon_expression2)
                tvEx2View?.setTextColor(resources.getColor(R.color.common_color_666666))
            }
            else -> {}
        }
    }

    //上传训练记录
    private fun postTraining(id: Int, time: Long, level: Int) {
        // Every later exit calls hideDialog(): the 400 branch, both code branches and onFailure(),
        // which a null body also reaches.
        showDialog()
        // member_id falls back to an empty string when no "uid" is stored.
        val mid: String? = MMKVUtils.getString("uid", "")
        val participantMap: MutableMap<String, Any> = HashMap()
        participantMap["member_id"] = mid ?: ""
        participantMap["type_id"] = id
        // The record id comes from the static TrainingDetailsActivity.mainId, so that screen must
        // have set it first.
        participantMap["id"] = TrainingDetailsActivity.mainId
        participantMap["time"] = time
        participantMap["level"] = level
        participantMap["feel"] = 1

        val service = BackstageServiceCreator.create(SolnoNexApi::class.java)
        // enqueue() runs the request in the background. Retrofit delivers the callbacks on the
        // Android main thread, so they can touch views directly.
        service.finishLesson(participantMap).enqueue(object : Callback<BaseResponseBean> {
            override fun onResponse(
                call: Call<BaseResponseBean>,
                response: Response<BaseResponseBean>
            ) {
                // A 400 carries its message in the error body, parsed as BaseResponseBean and
                // shown in a toast. Other failing statuses have no body and fall through to
                // onFailure().
                if (response.isSuccessful.not() && response.code() == 400) {
                    val errorBody = response.errorBody()!!
                    val errorJsonString = errorBody.string()
                    LogUtil.e("Error code 400", errorJsonString)
                    val bean = GsonUtils.fromJson(errorJsonString, BaseResponseBean::class.java)!!
                    val errorMessage = bean.msg
                    // 处理错误消息
                    ToastUtils.show("失败 $errorMessage")
                    hideDialog()
                    return
                }
                val result = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据："+result)
                // The body's code is separate from the HTTP status. Only 200 puts data into the
                // score view, as its toString() text.
                if (result.code == 200) {
                    hideDialog()
                    toast("上传成功")
                    scoreView?.text = response.body()!!.data.toString()
                } else {
                    hideDialog()
                    toast("上传失败")
                }
            }

            // Network errors and failing responses only hide the dialog and log, without telling
            // the user.
            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("上传训练数据失败！$t")
            }
        })
    }

    /**
     * This is the layout inflated for the screen; the lazy view lookups above depend on its ids.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_training_evaluation
    }
}
