/*
 * Runs a timed, voice-guided training session. The intent's script is split on the full-width
 * comma into tokens, and an AudioPlayer plays each token's clips in turn. Its callbacks relabel
 * the ring, set the wave fill, pulse the vibrator, and decide whether to play on, hold a timed
 * count, show a rest popup or finish. A CountDownTimerSupport runs beside the audio, and either
 * the final script token or the countdown's last second posts the trained seconds to the server
 * and opens the evaluation screen. Every label and fill is written both to the screen's views and
 * to mirror views in an EasyFloat overlay, and initData dereferences those mirrors with !!, so
 * initView must inflate them first.
 */
package com.p.motion.ui.activity.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.hjq.window.EasyWindow
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.utils.DisplayUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.app.AppApplication
import com.p.motion.callback.OnVoiceComplete
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.bean.StartTrainBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.AudioPlayer
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.Utils
import com.p.motion.widget.FloatWindow
import com.p.motion.widget.WaveLoadingView
import com.petterp.floatingx.FloatingX
import com.solnonex.circleprogress.CircleProgress

import `in`.xiandan.countdowntimer.CountDownTimerSupport
import `in`.xiandan.countdowntimer.OnCountDownTimerListener

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * 开始训练
 */
class GoTrainingActivity : AppActivity() {

    /**
     * Set from the system service in initView. stopVibration sets it to null, and after that every
     * vibration helper here skips its work for the rest of the activity.
     * StartContinuousVibrationTask reads it through its activity reference.
     */
    @JvmField
    public var vibrator: Vibrator? = null
    /**
     * The raw script. initData splits it into the token list, and its length is used twice: as the
     * countdown length in seconds when the lesson time is 0, and, times 1000, as the value handed
     * to the evaluation screen.
     */
    lateinit var content: String
    /**
     * Built in initData, so onClick, onStop, stop and onDestroy all rely on initData having run
     * before they touch it.
     */
    lateinit var player: AudioPlayer
    /**
     * The ring inside the floating overlay view. Each label or hint set on circleProgressView is
     * also set here, so the overlay shows the same state as the screen.
     */
    var windowBarC: CircleProgress? = null
    /**
     * The wave inside the overlay. It is kept at the same fill as wave, and initWindow makes a
     * click on it reopen this screen.
     */
    var windowBarW: WaveLoadingView? = null
    private val clGoView by lazy { findViewById<ConstraintLayout>(R.id.cl_go) }
    private val llStartView by lazy { findViewById<RelativeLayout>(R.id.ll_start) }
    private val ivPauseView by lazy { findViewById<ImageView>(R.id.iv_pause) }
    private val ivShockView by lazy { findViewById<ImageView>(R.id.iv_shock) }
    private val ivHornView by lazy { findViewById<ImageView>(R.id.iv_horn) }
    private val ivBackView by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val ivScanView by lazy { findViewById<ImageView>(R.id.iv_scan) }
    private val tvGoTime by lazy { findViewById<TextView>(R.id.tv_go_time) }
    private val tvCount by lazy { findViewById<TextView>(R.id.tv_count) }
    private var popupView: BasePopupView? = null

    private val tvGoTileView by lazy { findViewById<TextView>(R.id.tv_go_title) }
    private val tvGoTile2View by lazy { findViewById<TextView>(R.id.tv_go_title2) }
    private val tvStartView by lazy { findViewById<TextView>(R.id.tv_start) }
    public val circleProgressView by lazy { findViewById<CircleProgress>(R.id.circle_progress_bar1) }
    private val wave by lazy { findViewById<WaveLoadingView>(R.id.wave_train) }
    private val chronometer by lazy { findViewById<Chronometer>(R.id.chronometer) }

    /**
     * The whole-session countdown. initCountDownTimer creates it, and the pause icon, stop,
     * onStop, trainFinish and onDestroy pause, resume or stop it together with the player.
     */
    lateinit var countDownTimer: CountDownTimerSupport
    /**
     * Mode flags. Each assignment in the start and onEnd callbacks sets all three together, so at
     * most one is true at a time. progress uses them to choose a fill table, and CQNLType makes
     * onEnd start a timed hold instead of moving on.
     */
    var SBSJType = false
    var WBSJType = false
    var CQNLType = false
    /**
     * Set to 1 by the 收 and 收紧 style tokens, 2 by the 放 and 放松 style tokens, and 0 by the training
     * header tokens. It picks the 保持 label and which fill table progress applies.
     */
    var ShouFangType = 0
    /**
     * Seconds sent by trainFinish. If the script's final token ends the session, it holds the
     * chronometer's elapsed seconds; if the countdown ends first, it holds the countdown length.
     */
    var time: Long = 0 //累计训练时间

    /**
     *倒计时 收紧状态用
     */
    var CQDownTime: Long = 0
    /**
     * Overlay layout inflated by initWindow. createFloatingWindow hands it to EasyFloat with !!,
     * so initWindow must have run first.
     */
    var view: View? = null
    private var maxSize: Long = 0
    /**
     * Index of the current token. The start, progress and onEnd callbacks all read list[num], and
     * only the finish callback advances it.
     */
    var num = 0

    private var executorService: ScheduledExecutorService? = null

    /**
     * typeId, lessonId and level come from the bean in initData. The exit confirmation passes
     * typeId and lessonId back to TrainingDetailsActivity.
     */
    private var typeId = 0
    private var lessonId = 0// 获取课次id
    private var level = 0
    /**
     * Flipped by the pause icon, by stop() and by the exit dialog's confirm. onStop sets it
     * outright to true, so the next toggle after that resumes.
     */
    private var isPause = false//是否暂停了
    private var isOpenVoice = true
    /**
     * When true, the timer-based vibration helpers cancel and clear the vibrator after their
     * pulse, and shortVibration keeps repeating its pulse.
     */
    @JvmField
    var isVibrator: Boolean = false // 震动的关闭
    private var vibratorTimer: Timer? = null
    var startTrain: StartTrainBean? = null
    /**
     * Session length in seconds taken from the bean. A value of 0 makes initData fall back to the
     * script length.
     */
    private var goTime: Long = 0 //训练时间
    private var isOpenVibration = true //震动
    private var feel = 0
    /**
     * Rest message chosen by restDialog just before RestPopup.onCreate puts it into the popup.
     */
    var contents: String? = null
    /**
     * Rest overlay created once by initFloatView; minimizeToHome reuses it on later calls.
     */
    private var floatWindow: FloatWindow? = null
    /**
     * Set before either exit dialog opens, so onUserLeaveHint does not open the overlay while the
     * user is leaving.
     */
    var isBack = false //点击了返回按钮

    /**
     * 倒计时用
     */
    private var countdown = 0
    /**
     * Whole seconds left on the main countdown, rewritten on each tick. finishOnLastSecond ends
     * the session when it reaches 1.
     */
    var mainDownTime: Long = 0
    var name = ""
    /**
     * Rest messages from the bean. restDialog picks one of them at random and falls back to a
     * string resource when the list is empty.
     */
    var prompt: List<String> = ArrayList()

    private var audioManager: AudioManager? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_go_training
    }

    /**
     * Registers the six controls that onClick handles, gets the audio and vibrator services and
     * inflates the overlay. The overlay has to exist here, because initData writes to windowBarC
     * with !!.
     */
    override fun initView() {
        setOnClickListener(tvStartView, ivBackView, ivScanView, ivHornView, ivShockView, ivPauseView)
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        executorService = Executors.newSingleThreadScheduledExecutor()
        initWindow()
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }


    override fun onResume() {
        super.onResume()
        //保持屏幕常亮 保持 Activity 常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The keep-screen-on flag lives only while the screen is in front. onResume adds it again, so
     * coming back after onPause restores it.
     */
    override fun onPause() {
        super.onPause()
        //允许屏幕熄灭
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun getMaxSize() = maxSize

    /**
     * 训练完成后
     */
    private fun trainFinish() {
        MMKVUtils.getString("uid", "")
        // The request body carries the lesson id held in TrainingDetailsActivity.mainId and the
        // seconds in time. Whichever path ends the session sets time before calling here.
        val map = HashMap<String, Any>()
        map["id"] = TrainingDetailsActivity.mainId
        map["time"] = time //训练时间 秒
        // The call is asynchronous. Retrofit on Android delivers the callbacks on the main thread,
        // so they can update views directly.
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .set_lesson_time(map)
            .enqueue(object : Callback<BaseResponseBean> {
                override fun onResponse(
                    call: Call<BaseResponseBean>, response: Response<BaseResponseBean>
                ) {
                    if (!response.isSuccessful) {
                        val errorCode = response.code()
                        // 检查是否是 Error code 400
                        if (errorCode == 400) {
                            val errorResponse = response.errorBody()!!.string()
                            LogUtil.e("Error code 400", errorResponse)
                            val errorBean =
                                GsonUtils.fromJson(errorResponse, BaseResponseBean::class.java)
                            ToastUtils.show("失败 " + errorBean!!.msg)
                            return
                        }

                    }
                    // Retrofit leaves body null for non-2xx responses. Any failure other than 400
                    // therefore falls through to onFailure, which only hides the dialog.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    LogUtil.e("接收数据：$body")
                    val code: Int = body.code
                    // This is the code inside the body, separate from the HTTP status. Only 200
                    // ends the session; any other value keeps the screen open with a toast.
                    if (code == 200) {
                        circleProgressView.setUnit("完成")
                        windowBarC!!.setUnit("完成")
                        ToastUtils.show("训练结束")
                        //跳转评估页面
                        TrainingEvaluationActivity.start(
                            this@GoTrainingActivity, (content.length * 1000).toString(), startTrainData
                        )
                        // The "train" tag matches the one used by createFloatingWindow, so this
                        // removes this session's overlay. Stopping the countdown before finish
                        // ends its ticks, and with them any further call to finishOnLastSecond.
                        EasyFloat.dismiss("train") //关闭全局
                        countDownTimer.stop()
                        finish()
                    } else {
                        hideDialog()
                        toast("上传失败")
                    }
                }

                override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                    hideDialog()
                }
            })

    }

    var startTrainData = ""
    /**
     * Reads both extras with !!, so start and the overlay relaunch must always supply them. It
     * then parses the bean, fills the texts, applies the saved voice and vibration choices, and
     * starts the countdown, the chronometer and the first token's audio, in that order.
     */
    override fun initData() {
        startTrainData = intent.getStringExtra("startTrainData")!!
        content = intent.getStringExtra("content")!!
        LogUtil.e("!!content$content")
        // Kept on the application so that a click on the overlay can relaunch this screen with the
        // same data after this instance is gone.
        AppApplication.startTrainData = startTrainData
        startTrain = GsonUtils.fromJson(startTrainData, StartTrainBean::class.java)!!
        prompt = startTrain!!.prompt
        goTime = startTrain!!.time
        val pair = AppUtils.convertSecondsToHoursMinutes(goTime)
        val hours = pair.first
        val minutes = pair.second
        tvGoTime?.text = String.format(
            getString(R.string.home_text_38),
            AppUtils.formatSecondsToMinutesAndSeconds(goTime)
        )
        tvCount?.text = String.format(
            getString(R.string.home_text_28),
            startTrain!!.count
        )
        tvGoTileView?.text = startTrain!!.title
        tvGoTile2View?.text = startTrain!!.title

        //参数
        typeId = startTrain!!.typeId
        lessonId = startTrain!!.id // 获取课次id
        level = startTrain!!.level

        MMKVUtils.putInt("lessonId",lessonId)

        //语音和震动状态
        isOpenVoice = MMKVUtils.getBoolean("isOpenVoice", true)!!
        isOpenVibration = MMKVUtils.getBoolean("isOpenVibration", true)!!
        if (isOpenVibration) {
            ivShockView.setImageResource(R.mipmap.icon_shock)
        } else {
            ivShockView.setImageResource(R.mipmap.icon_unshock)
        }
        // With voice on, the volume is raised by one step and the system volume UI is shown. With
        // voice off, the music stream is set to 0. Turning voice back on later raises the volume
        // by a single step from wherever it is then.
        if (isOpenVoice) {
            ivHornView.setImageResource(R.mipmap.icon_horn)

            // 提升音量
            audioManager!!.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)

        } else {
            ivHornView.setImageResource(R.mipmap.icon_unhorn)

            // 降低到最低音量
            audioManager!!.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                0,  // 最低音量
                0
            )

        }
        Log.e("TAG", "lessonId: $lessonId---typeId:$typeId---level:$level")

        LogUtil.e("传过来的训练数据,训练时间：$goTime 训练等级：$level 训练语音文件：${startTrain?.voiceUrl}")

        // Both rings start with empty labels. The start callback fills them in once the first
        // token begins.
        circleProgressView.setUnit("") //训练中文本
        circleProgressView.setHint("") //显示提示文本

        windowBarC!!.setUnit("") //训练中文本
        windowBarC!!.setHint("") //显示提示文本

        val manager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager //调用系统服务

        wave?.setAnimDuration(1000L)

        //点击开始
        llStartView.setOnClickListener {
            LogUtil.e("点击了开始播放mp3")
        }

        //播放主语音
        var music: List<String> = ArrayList()

        // Splits only on the full-width comma "，", so an ASCII comma stays inside a token. For
        // example, "收紧，1，2，3" gives four tokens.
        val list =
            content.split("，").toMutableList()

        // For example, a lesson time of 300 gives a 300-second countdown. With a time of 0 and a
        // 45-character script, the countdown runs for 45 seconds. Either value is stored under
        // "time".
        if (goTime != 0L) {
            initCountDownTimer(goTime) //总训练时间
            MMKVUtils.putLong("time", goTime)
        } else {
            initCountDownTimer(content.length.toLong()) //总训练时间
            MMKVUtils.putLong("time", content.length.toLong())
        }
        // isFirst stays true until the finish callback queues the second token. Until then,
        // progress holds the wave at 0.
        var isFirst = true
        var isFirstXiuxi = true
        // The base is set to now, so at the end the elapsed milliseconds divided by 1000 give
        // whole seconds. For example, 125,400 ms becomes 125.
        chronometer.base = SystemClock.elapsedRealtime() //系统开机到现在的毫秒
        chronometer.start()
        // All four callbacks read list[num]. start sets labels and vibration for the token,
        // progress sets the wave fill, onEnd decides whether to play on, hold, rest or finish, and
        // finish advances num and queues the next token's clips.
        player = AudioPlayer(this, object : OnVoiceComplete {
            override fun finish() {
                Log.e("TAG", "进行洗一次: ")
                // Each finished clip moves num forward by one. The next token's clips are queued
                // while num is still inside the list, the last token included.
                num++
                if (list.size > num) {
                    music = Utils.createMusic(list.get(num), this@GoTrainingActivity)
                    for (mp3 in music) {
                        player.addAudioFile(mp3)
                    }
                    player.play()
                    isFirst = false
                }
            }

            override fun start(duration: Long) {
                when (list.get(num)) {
                    "收" -> {
                        name = "收紧"
                        ShouFangType = 1
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        if (isOpenVibration) {
                            vibrateFromService()
                        }
                    }

                    "放" -> {
                        name = "放松"
                        ShouFangType = 2
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))

                        if (isOpenVibration) {
                            vibrateFromService()
                        }
                    }

                    "放松" -> {
                        name = "放松"
                        ShouFangType = 2
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        if (isOpenVibration) {
                            vibrateFromService()
                        }
                    }

                    "收紧" -> {
                        ShouFangType = 1
                        name = "收紧"
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        if (isOpenVibration) {
                            vibrateFromService()
                        }
                    }

                    "三步收紧" -> {
                        // Entering three-step mode clears the count hint and empties the wave, so
                        // progress starts again from the three-step table.
                        SBSJType = true
                        WBSJType = false
                        CQNLType = false
                        ShouFangType = 1
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        circleProgressView.setHint("")
                        windowBarC!!.setHint("")
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                    }

                    "五步收紧" -> {
                        // Five-step mode is set up the same way, but selects the five-step fill
                        // table in progress.
                        WBSJType = true
                        SBSJType = false
                        CQNLType = false
                        ShouFangType = 1
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        circleProgressView.setHint("")
                        windowBarC!!.setHint("")
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                    }

                    "爆发训练" -> {
                        // The training headers clear all three flags and set ShouFangType to 0, so
                        // progress falls back to the plain tighten and relax fill.
                        SBSJType = false
                        WBSJType = false
                        CQNLType = false
                        ShouFangType = 0
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        circleProgressView.setHint("")
                        windowBarC!!.setHint("")
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                    }

                    "耐力训练" -> {
                        SBSJType = false
                        WBSJType = false
                        CQNLType = false
                        ShouFangType = 0
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        circleProgressView.setHint("")
                        windowBarC!!.setHint("")
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                    }

                    "爆发训练2" -> {
                        SBSJType = false
                        WBSJType = false
                        CQNLType = false
                        ShouFangType = 0
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        circleProgressView.setHint("")
                        windowBarC!!.setHint("")
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                    }

                    "保持" -> {
                        // The 保持 label depends on the last tighten or relax token. At ShouFangType
                        // 0, neither branch matches and the label stays as it was.
                        if (ShouFangType == 1) {
                            circleProgressView.setUnit("收紧保持")
                            windowBarC!!.setUnit("收紧保持")
                        } else if (ShouFangType == 2) {
                            circleProgressView.setUnit("放松保持")
                            windowBarC!!.setUnit("放松保持")
                        }

                    }

                    "从现在开始跟随提示练习收紧和放松你的盆底肌", "空", "半空", "半半空" -> {}
                    "1", "2", "3", "4", "5" -> {
                        // The counts 1 to 5 vibrate and appear as the ring hint. Other numbers
                        // reach the else branch, which shows them without vibrating.
                        if (isOpenVibration) {
                            vibrateFromService()
                        }
                        circleProgressView.setHint("${list.get(num)}")
                        windowBarC!!.setHint("${list.get(num)}")
                    }

                    "放松tip" -> {
                        // The tip tokens show only their first two characters, so 放松tip shows 放松
                        // and 收紧tip shows 收紧.
                        ShouFangType = 2
                        name = "放松"
                        // 取前两个字
                        circleProgressView.setUnit(list.get(num).substring(0, 2))
                        windowBarC!!.setUnit(list.get(num).substring(0, 2))
                    }

                    "收紧tip" -> {
                        ShouFangType = 1
                        name = "收紧"

                        circleProgressView.setUnit(list.get(num).substring(0, 2))
                        windowBarC!!.setUnit(list.get(num).substring(0, 2))

                    }

                    "完成得非常好。要记得坚持训练哦" -> {
                        circleProgressView.setUnit("完成")
                        windowBarC!!.setUnit("完成")
                    }

                    else -> {
                        // Numeric tokens become the hint. If a multi-digit token starts with two
                        // equal characters, only the first is shown: "22" shows "2", while "12"
                        // shows "12". Non-numeric tokens become the unit label.
                        if (AppUtils.isNumeric(list.get(num))) {
                            if (list.get(num).length > 1) {
                                val substring1 = list.get(num).substring(0, 1)
                                val substring2 = list.get(num).substring(1, 2)

                                if (substring1 == substring2) {
                                    circleProgressView?.setHint("${list.get(num).substring(0, 1)}")
                                    windowBarC?.setHint("${list.get(num).substring(0, 1)}")
                                } else {
                                    circleProgressView?.setHint("${list.get(num)}")
                                    windowBarC?.setHint("${list.get(num)}")
                                }
                            } else {
                                circleProgressView?.setHint("${list.get(num)}")
                                windowBarC?.setHint("${list.get(num)}")
                            }
                        } else {
                            circleProgressView.setUnit(list.get(num))
                            windowBarC!!.setUnit(list.get(num))
                        }

                    }
                }
            }

            // The fill depends only on the current token and mode, never on duration or current.
            // Repeated calls for the same token therefore write the same value.
            override fun progress(duration: Long, current: Long) {
                if (!isFirst) {
                    LogUtil.e("??${list.get(num)}")
                    if (SBSJType || WBSJType || CQNLType) {
                        // Five-step table. While tightening, counts 1 to 5 map to 10, 25, 50, 75
                        // and 100. While relaxing, they map to 0, 25, 50, 75 and 90.
                        if (WBSJType) {
                            if (ShouFangType == 1) {
                                when (list.get(num)) {
                                    "1" -> {
                                        wave?.setProgressValue(10)
                                        windowBarW?.setProgressValue(10)
                                    }

                                    "2" -> {
                                        wave?.setProgressValue(25)
                                        windowBarW?.setProgressValue(25)
                                    }

                                    "3" -> {
                                        wave?.setProgressValue(50)
                                        windowBarW?.setProgressValue(50)
                                    }

                                    "4" -> {
                                        wave?.setProgressValue(75)
                                        windowBarW?.setProgressValue(75)
                                    }

                                    "5" -> {
                                        wave?.setProgressValue(100)
                                        windowBarW?.setProgressValue(100)
                                    }
                                }
                            } else {
                                when (list.get(num)) {
                                    "1" -> {
                                        wave?.setProgressValue(0)
                                        windowBarW?.setProgressValue(0)
                                    }

                                    "2" -> {
                                        wave?.setProgressValue(25)
                                        windowBarW?.setProgressValue(25)
                                    }

                                    "3" -> {
                                        wave?.setProgressValue(50)
                                        windowBarW?.setProgressValue(50)
                                    }

                                    "4" -> {
                                        wave?.setProgressValue(75)
                                        windowBarW?.setProgressValue(75)
                                    }

                                    "5" -> {
                                        wave?.setProgressValue(90)
                                        windowBarW?.setProgressValue(90)
                                    }
                                }
                            }
                        } else {
                            // Three-step mode and hold mode share this table. Tightening maps 1 to
                            // 3 onto 33, 66 and 100, and relaxing maps them onto 0, 33 and 66.
                            // Other tokens leave the fill unchanged.
                            if (ShouFangType == 1) {
                                when (list.get(num)) {
                                    "1" -> {
                                        wave?.setProgressValue(33)
                                        windowBarW?.setProgressValue(33)
                                    }

                                    "2" -> {
                                        wave?.setProgressValue(66)
                                        windowBarW?.setProgressValue(66)
                                    }

                                    "3" -> {
                                        wave?.setProgressValue(100)
                                        windowBarW?.setProgressValue(100)
                                    }
                                }
                            } else {
                                when (list.get(num)) {
                                    "1" -> {
                                        wave?.setProgressValue(0)
                                        windowBarW?.setProgressValue(0)
                                    }

                                    "2" -> {
                                        wave?.setProgressValue(33)
                                        windowBarW?.setProgressValue(33)
                                    }

                                    "3" -> {
                                        wave?.setProgressValue(66)
                                        windowBarW?.setProgressValue(66)
                                    }
                                }
                            }

                        }

                    } else {
                        // With no mode set, tighten tokens fill the wave completely and relax
                        // tokens empty it. Any other token leaves the fill as it is.
                        if (list.get(num) == "收" || list.get(num) == "收紧") {
                            wave?.setProgressValue(100)
                            windowBarW?.setProgressValue(100)
                        } else if (list.get(num) == "放" || list.get(num) == "放松") {
                            wave?.setProgressValue(0)
                            windowBarW?.setProgressValue(0)
                        }
                    }
                } else {
                    wave?.setProgressValue(0)
                    windowBarW?.setProgressValue(0)
                }
            }

            // Most tokens continue straight away with playNextAudio. The exceptions are holds,
            // which continue from the hold timer's onFinish, and rest, which continues from
            // TimeCount.onFinish. The closing token does not continue at all and ends the session
            // instead.
            override fun onEnd() {

                when (list.get(num)) {
                    "收紧30秒", "收紧40秒", "收紧50秒", "收紧60秒", "收紧70秒", "收紧80秒", "收紧90秒" -> {
                        // A timed tighten header enters hold mode. The next 收紧 token reads the
                        // seconds from this header's name.
                        SBSJType = false
                        WBSJType = false
                        CQNLType = true
                        circleProgressView.setUnit(list.get(num))
                        windowBarC!!.setUnit(list.get(num))
                        wave?.setProgressValue(0)
                        windowBarW?.setProgressValue(0)
                        player.playNextAudio()
                    }

                    "放松" -> {
                        // In hold mode, relaxing holds for the same CQTime as the last tighten,
                        // with the wave empty. Playback resumes from the hold timer's onFinish.
                        if (CQNLType) {
                            wave?.setProgressValue(0)
                            windowBarW?.setProgressValue(0)
                            initHoldCountDownTimer(CQTime)
                        } else {
                            player.playNextAudio()
                        }

                    }

                    "收紧" -> {
                        if (CQNLType) {
                            // Reads characters 2 and 3 of the previous token. For example, with
                            // the list [收紧30秒, 收紧], num is 1 and list[0].substring(2, 4) is "30",
                            // which gives a 30-second hold. This needs num ≥ 1 and a previous
                            // token at least four characters long.
                            CQTime = list.get(num - 1).substring(2, 4).toLong()
                            wave?.setProgressValue(100)
                            windowBarW?.setProgressValue(100)
                            initHoldCountDownTimer(CQTime)
                        } else {
                            player.playNextAudio()
                        }

                    }

                    "休息一下" -> {
                        // Audio does not continue here. The popup's own 10-second TimeCount calls
                        // playNextAudio when it runs out.
                        restDialog()
                        isFirstXiuxi = false
                    }

                    "完成得非常好。要记得坚持训练哦" -> {
                        //训练完成 结束定时器
                        chronometer.stop()
                        EasyWindow.cancelAll() //取消所有已显示的悬浮窗
                        // The recorded time is the chronometer's elapsed seconds. This path can
                        // end the session before the countdown does.
                        time = (SystemClock.elapsedRealtime() - chronometer.base) / 1000
                        MMKVUtils.putLong("time", time)
                        Log.e("===", "time${time}.")
                        trainFinish() //保存接口

                    }

                    else -> {
                        player.playNextAudio()
                    }
                }
            }
        })
        Log.e("数组", "!!$list")
        // num is 0 here, so only the first token is queued now. Each later token is queued by the
        // finish callback.
        if (list.size > 0) {
            music = Utils.createMusic(list.get(num), this@GoTrainingActivity)
        }
        for (mp3 in music) {
            player.addAudioFile(mp3)
        }
        player.play()


    }

    /**
     * Hold length in seconds, taken from the last timed tighten header and reused by the relax
     * that follows it.
     */
    var CQTime: Long = 0
    /**
     * Converts seconds to milliseconds with 1000 ms ticks: 300 becomes 300000 ms. Each call
     * replaces countDownTimer, the field the pause and stop paths act on.
     */
    private fun initCountDownTimer(time: Long) {
        var mainTime = 1000 * time
        countDownTimer = CountDownTimerSupport(
            mainTime,
            1000
        )//倒计时 每一秒刷新一次
        countDownTimer.setOnCountDownTimerListener(
            InitCountDownTimerListener(
                time, this@GoTrainingActivity
            )
        )
        countDownTimer.start()
    }

    lateinit var countDownTimerForSBS: CountDownTimerSupport
    /**
     * A new timer is built for each hold. Every tick stops the player, so the audio stays silent
     * through the hold, and shows the seconds left as the hint. onFinish resumes with the next
     * audio.
     */
    private fun initHoldCountDownTimer(time: Long) {
        countDownTimerForSBS = CountDownTimerSupport(
            time * 1000,
            1000
        )//倒计时  每一秒刷新一次
        countDownTimerForSBS.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                player.stop()
                val seconds = millisUntilFinished / 1000
                println("Seconds remaining: $seconds")
                // Once this value is nonzero, the pause icon, onStop, stop and onDestroy also act
                // on countDownTimerForSBS. Before any hold has ticked it is still 0, and they
                // leave the uninitialized lateinit alone.
                CQDownTime = seconds
                circleProgressView?.setHint("${seconds}")
                windowBarC?.setHint("${seconds}")

            }

            override fun onFinish() {
                player.playNextAudio()

            }

            override fun onCancel() {}
        })
        countDownTimerForSBS.start()
    }

    /**
     * Drives the rest popup's countdown text. It also stores the seconds in countdown, which
     * minimizeToHome shows in the rest overlay.
     */
    inner class TimeCount(
        millisInFuture: Long,
        countDownInterval: Long,
        val tvTime: TextView
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            val i = (millisUntilFinished / 1000).toString()
            countdown = i.toInt()
            LogUtil.e("计时过程中... $i")
            tvTime.text = i
        }

        /**
         * This is the only place a rest ends. It dismisses the popupView stored by restDialog,
         * then continues the script.
         */
        override fun onFinish() {
            LogUtil.e("计时完毕")
            //倒计时结束
            popupView!!.dismiss()
            player.playNextAudio()
        }
    }

    /**
     * Calls the base handler first, then asks for confirmation. Confirming pauses the player,
     * flips isPause, clears isShowStart, removes the overlay, returns to TrainingDetailsActivity
     * and finishes. Cancelling only restarts the player and the icon; this dialog never paused the
     * timers.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        isBack = true

        XPopup.Builder(
            context
        )
            .asConfirm("提示", "您确定要退出训练吗？", {
                player.pause()
                ivPauseView.setImageResource(R.mipmap.icon_play)
                isPause = !isPause
                MMKVUtils.putBoolean("isShowStart", false)
                EasyFloat.dismiss("train")//关闭全局
                TrainingDetailsActivity.start(this, typeId, lessonId, startTrain!!.levelList, startTrain!!.title, )
                finish()
            }, {
                player.start()
                ivPauseView.setImageResource(R.mipmap.icon_pause)
            })
            .show()
    }

    /**
     * Returns true for the back key, so that key-down never reaches the base class. All other keys
     * are passed through.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_start -> {
                LogUtil.e("点击了准备")
            }

            // Toggles voice with the same volume changes initData applies. The choice is
            // persisted, so initData restores it next session.
            R.id.iv_horn -> {
                isOpenVoice = !isOpenVoice
                LogUtil.e("语音状态：$isOpenVoice")
                if (isOpenVoice) {
                    ivHornView.setImageResource(R.mipmap.icon_horn)

                    // 提升音量
                    audioManager!!.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)

                } else {
                    ivHornView.setImageResource(R.mipmap.icon_unhorn)

                    // 降低到最低音量
                    audioManager!!.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        0,  // 最低音量
                        0
                    )

                }
                MMKVUtils.putBoolean("isOpenVoice", isOpenVoice)
            }

            // Pauses or resumes the player and the main countdown together. The hold timer joins
            // in only once CQDownTime is nonzero.
            R.id.iv_pause -> {
                LogUtil.e("锻炼状态：$isPause")
                if (isPause) {
                    player.start()
                    ivPauseView.setImageResource(R.mipmap.icon_pause)
                    countDownTimer.resume()
                    if (CQDownTime != 0L) {
                        countDownTimerForSBS.resume()
                    }
                } else {
                    player.pause()
                    ivPauseView.setImageResource(R.mipmap.icon_play)
                    countDownTimer.pause()
                    if (CQDownTime != 0L) {
                        countDownTimerForSBS.pause()
                    }
                }
                isPause = !isPause
            }

            // The same confirmation as onBackPressed, reached from the on-screen back icon.
            R.id.iv_back -> {
                isBack = true
                XPopup.Builder(
                    context
                )
                    .asConfirm("提示", "您确定要退出训练吗？", {
                        player.pause()
                        ivPauseView.setImageResource(R.mipmap.icon_play)
                        isPause = !isPause
                        MMKVUtils.putBoolean("isShowStart", false)
                        EasyFloat.dismiss("train")//关闭全局
                        TrainingDetailsActivity.start(this, typeId, lessonId, startTrain!!.levelList, startTrain!!.title, )
                        finish()
                    }, {
                        player.start()
                        ivPauseView.setImageResource(R.mipmap.icon_pause)
                    })
                    .show()

            }

            // Requests the overlay permission through XXPermissions. Even when it is granted,
            // Android 11 and later still check canDrawOverlays and may send the user to the
            // overlay settings with request code 114. Otherwise the overlay opens and the task
            // moves to the back while the session keeps running.
            R.id.iv_scan -> {
                XXPermissions.with(this)
                    // 申请权限
                    .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>, all: Boolean) {
                            LogUtil.e("点击缩小")
                            // 检查是否需要显示悬浮窗
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Settings.canDrawOverlays(
                                    this@GoTrainingActivity
                                )
                            ) {
                                // 请求用户授予悬浮窗权限
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                                        "package:$packageName"
                                    )
                                )
                                startActivityForResult(intent, 114)
                            } else {
                                //已获取动态显示权限后执行的操作
                                MMKVUtils.putBoolean("isShowStart", true)
                                createFloatingWindow() //创建悬浮窗
                                moveTaskToBack(true)
                            }
                        }

                        override fun onDenied(permissions: List<String>, never: Boolean) {
                            ToastUtils.show("权限被拒绝，无法开启悬浮窗，点击按钮重新申请")
                        }

                    })
            }

            // isOpenVibration is checked by the start callback before each pulse, so toggling
            // takes effect from the next token. The choice is persisted for later sessions.
            R.id.iv_shock -> {
                isOpenVibration = !isOpenVibration
                LogUtil.e("震动状态：$isOpenVibration")
                if (isOpenVibration) {
                    ivShockView.setImageResource(R.mipmap.icon_shock)
                } else {
                    ivShockView.setImageResource(R.mipmap.icon_unshock)
                }
                MMKVUtils.putBoolean("isOpenVibration", isOpenVibration)
            }
        }
    }

    /**
     * Pauses only when the microphone is muted. It sets isPause to true rather than flipping it,
     * so the next pause tap resumes playback.
     */
    override fun onStop() {
        super.onStop()
        val audioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
        val isPhoneAudioExcluded = audioManager.isMicrophoneMute()

        if (isPhoneAudioExcluded) {
            player.pause()
            ivPauseView.setImageResource(R.mipmap.icon_play)
            countDownTimer.pause()
            if (CQDownTime != 0L) {
                countDownTimerForSBS.pause()
            }
            isPause = true
        }
    }

    /**
     * Leaving the screen, for example with Home, opens the overlay unless the ring already shows
     * 完成 or an exit was started.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (circleProgressView.getUnit() == "完成" || isBack) {//完成的时候，用户返回逻辑
        } else {
            createFloatingWindow() //创建悬浮窗
        }

    }

    /**
     * 创建悬浮窗
     */
    private fun createFloatingWindow() {
        // Re-enables the overlay wave's click, which the initWindow handler switches off after it
        // relaunches this screen.
        windowBarW?.setClickable(true)

        // The "train" tag is the one trainFinish and both exit paths dismiss. ALL_TIME keeps the
        // window showing outside this app.
        EasyFloat.with(application)
            .setLayout(view!!) { }
            .setShowPattern(
                ShowPattern.ALL_TIME
            )
            .setTag("train")
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setDragEnable(true)
            .hasEditText(false)
            .setLocation(100, 200)
            .setGravity(Gravity.END or Gravity.CENTER_VERTICAL, 0, 200)
            .setLayoutChangedGravity(Gravity.END)
            .setMatchParent(false, false)
            .setAnimator(DefaultAnimator())
            .setDisplayHeight { context -> DisplayUtils.rejectedNavHeight(context) }
            .registerCallback { }
            .show()
    }

    /**
     * 开启灵动窗
     */
    fun initWindow() {
        // Inflates the overlay once and keeps its ring and wave, which are then updated alongside
        // the screen's own views.
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.floating_view, null, false)
        windowBarC = view?.findViewById(R.id.circle_progress_bar1) //取出圆形进度条
        windowBarW = view?.findViewById(R.id.wave_train)  //波浪

        windowBarW?.setOnClickListener(View.OnClickListener {
            LogUtil.e("单击：$view")

            // No relaunch happens when TrainingDetailsActivity is on top (matched by toString) or
            // when topActivity equals this class. Otherwise the screen reopens with the saved
            // data. CLEAR_TOP together with SINGLE_TOP reuses an instance already in the task.
            if (ActivityManager.getInstance().topActivity.toString()
                    .contains("TrainingDetailsActivity")
            ) {//打开了训练引导界面，就不能再出现第二个界面了

            } else {//没有打开训练引导界面，可以重新打开一个
                if (ActivityManager.getInstance().topActivity == GoTrainingActivity::class.java) {//已经处于训练界面就不动了
                } else {
                    var intent = Intent(getContext(), GoTrainingActivity::class.java)
                    intent.putExtra("startTrainData", AppApplication.startTrainData)
                    intent.putExtra("content", content)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)

                    windowBarW?.setClickable(false)
                }
            }
        })
    }

    /**
     * Keeps FloatingX windows only when TrainingDetailsActivity is on top. It then stops both
     * timers, the hold timer only once started, and stops the player before releasing it.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("销毁")
        LogUtil.e("当前顶部activity：" + ActivityManager.getInstance().topActivity)
        if (ActivityManager.getInstance().topActivity.toString().contains("TrainingDetailsActivity")) {
            //打开了训练引导界面，不卸载悬浮窗
        } else {
            FloatingX.uninstallAll()
        }
        EasyWindow.cancelAll() //取消所有已显示的悬浮窗
        countDownTimer.stop()
        if (CQDownTime != 0L) {
            countDownTimerForSBS.stop()
        }

        player.stop()
        player.release()
    }

    /**
     * Listener for the main countdown. It forwards each tick to the progress listener, shows the
     * remaining time and ends the session one second early.
     */
    internal inner class InitCountDownTimerListener(
        time: Long, private val activity: GoTrainingActivity
    ) : OnCountDownTimerListener {
        /**
         * The countdown's length in seconds: logged by onTick, recorded by onFinish.
         */
        private val time: Long

        /** Fills both rings from the same ticks. */
        private val progress = GoTrainingCountDownListener(time, activity)

        init {
            this.time = time
        }

        /**
         * Updates the rings first, then the remaining seconds and their text, and then checks for
         * the last second.
         */
        override fun onTick(millisUntilFinished: Long) {
            progress.onTick(millisUntilFinished)
            mainDownTime = millisUntilFinished / 1000
            LogUtil.e("$time 主倒计时 $mainDownTime")
            tvGoTime.text = AppUtils.formatSecondsToMinutesAndSeconds(mainDownTime)

            // 运行逻辑
            finishOnLastSecond()
        }

        /**
         * Posted to the UI thread, because onFinish leads to view changes and the network call.
         */
        private fun finishOnLastSecond() {
            activity.runOnUiThread(Runnable {
                // The session ends on the tick that shows 1 second left: the countdown stops there
                // and its finish records the lesson.
                if (mainDownTime == 1L) {
                    countDownTimer.stop()
                    onFinish()
                }
            })
        }

        override fun onFinish() {
            // This is reached either from the timer itself or from finishOnLastSecond. If the
            // audio path already called trainFinish and it succeeded, the countdown was stopped
            // there.
            tvGoTime.text = "0"
            // The whole countdown was trained: its length is the time recorded, as stored under
            // "time" in initData.
            this@GoTrainingActivity.time = time
            trainFinish() //ui改变交给接口
        }

        /**
         * A cancel only resets the text and records nothing.
         */
        override fun onCancel() {
            tvGoTime.text = "0"
        }
    }

    /**
     * 休息提示弹窗
     */
    inner class RestPopup(context: Context) : CenterPopupView(context) {
        override fun getImplLayoutId(): Int {
            return R.layout.activity_rest
        }

        /**
         * Each popup starts a new 10-second TimeCount with one-second ticks. Because restDialog
         * builds the popup with isDestroyOnDismiss, every rest gets a fresh popup.
         */
        override fun onCreate() {
            val tvCountDown = findViewById<TextView>(R.id.tv_time)
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.text = contents
            val timeCount = TimeCount(10000, 1000, tvCountDown)
            timeCount.start()
            val tvMinimize = findViewById<View>(R.id.tv_minimize)
            // Minimizing leaves the TimeCount running, so the rest still ends and the script
            // continues while the app is in the background.
            tvMinimize.setOnClickListener { minimizeToHome() }
        }

        override fun getMaxWidth(): Int {
            return 0
        }
    }

    /**
     * 休息弹窗
     */
    private fun restDialog() {
        // Picks an index in [0, size). For example, three prompts give 0, 1 or 2.
        contents = if (prompt.size > 0) {
            prompt[Random.nextInt(0, prompt.size)]
        } else {
            getString(R.string.home_text_34)
        }


        // Outside touches do not dismiss the popup and it does not take focus, so it stays up
        // until TimeCount dismisses it.
        popupView = XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .hasStatusBar(false)
            .isRequestFocus(false)
            .dismissOnTouchOutside(false)
            .asCustom(
                RestPopup(
                    context
                )
            ).show()

    }

    /**
     * A ringing call runs stop(), which flips the pause state the same way the pause icon does.
     * The idle and off-hook states only log.
     */
    val MyPhoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String) { //state 当前状态
            super.onCallStateChanged(state, phoneNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    Log.d(
                        "TAG",
                        "**********************监测到挂断电话!!!!*******************"
                    )

                }

                TelephonyManager.CALL_STATE_RINGING -> {
                    Log.d(
                        "TAG", "**********************监测到电话呼入!!!!*****"
                    )
                    stop()
                }

                TelephonyManager.CALL_STATE_OFFHOOK -> Log.d(
                    "TAG",
                    "**********************监测到接听电话!!!!************"
                )
            }
        }
    }

    /**
     * 缩小到桌面
     */
    private fun minimizeToHome() { //休息中  点击缩小
        // Dismisses the rest popup if it is showing, shows the rest overlay and moves the task to
        // the back. Any exception is logged, and the screen stays as it was.
        try {
            if (popupView != null) {
                if (popupView!!.isShow) {
                    popupView!!.dismiss()
                }
            }
            // The first call builds the overlay from the script content. Later calls show it again
            // and update it with the rest seconds left.
            if (floatWindow == null) {
                initFloatView()
            } else {
                floatWindow!!.showFloatWindow()
                floatWindow!!.updateText(countdown.toString())
            }
            moveTaskToBack(true)
        } catch (e: Exception) {
            LogUtil.e("minimizeToHome 失败：" + e.message)
        }
    }

    /**
     * 显示休息小窗口
     */
    private fun initFloatView() {
        floatWindow = FloatWindow(this, content)
        floatWindow!!.showFloatWindow()
    }


    /**
     * The same toggle as the pause icon: the player, the main countdown and, once started, the
     * hold timer, followed by flipping isPause.
     */
    fun stop() {
        if (isPause) {
            player.start()
            ivPauseView.setImageResource(R.mipmap.icon_pause)
            countDownTimer.resume()
            if (CQDownTime != 0L) {
                countDownTimerForSBS.resume()
            }
        } else {
            player.pause()
            ivPauseView.setImageResource(R.mipmap.icon_play)
            countDownTimer.pause()
            if (CQDownTime != 0L) {
                countDownTimerForSBS.pause()
            }

        }
        isPause = !isPause
    }

    /**
     * 启动震动
     */
    fun vibrateFromService() {
        // One 500 ms pulse. Nothing happens after stopVibration has cleared the vibrator, or on a
        // device without a vibrator.
        if (vibrator != null) {
            if (vibrator!!.hasVibrator()) {
                vibrator!!.vibrate(500)
            }
        }
    }

    /**
     * An even count waits delay, an odd count waits twice as long. For example, delay 500 with
     * count 3 waits 1000 ms. A new Timer schedules one task, which then gives a single pulse.
     */
    fun startContinuousVibration(
        delay: Long, count: Int
    ) {
        if (vibrator != null) {
            if (vibrator!!.hasVibrator()) {
                LogUtil.e("震动计数：" + count + " 是否整数：" + isDivisionExact(count, 2))
                val vibrateDelay = if (isDivisionExact(
                        count, 2
                    )
                ) delay else delay * 2 //多长时间后进行震动
                LogUtil.e("要震动的时间：$vibrateDelay")
                vibratorTimer = Timer()
                vibratorTimer!!.schedule(
                    StartContinuousVibrationTask(
                        this, vibrateDelay, delay, count
                    ), vibrateDelay
                )
            }
        }
    }

    /**
     * 开启震动任务
     */
    class StartContinuousVibrationTask : TimerTask {


        private var activity: GoTrainingActivity? = null
        private var delay: Long = 0
        private var baseDelay: Long = 0
        private var count = 2


        /**
         * Stores the activity, the computed wait, the base delay and the count. run reads only the
         * activity.
         */
        constructor(
            context: GoTrainingActivity?, delay: Long, baseDelay: Long, count: Int
        ) {
            activity = context
            this.delay = delay
            this.baseDelay = baseDelay
            this.count = count
        }

        /**
         * Runs on the Timer's thread. It gives one 600 ms pulse and, if isVibrator is set, cancels
         * and clears the activity's vibrator.
         */
        override fun run() {
            if (activity!!.vibrator != null) {
                activity!!.vibrator!!.vibrate(600) //长震一次
            }

            if (activity!!.isVibrator) { //在短震中全局禁止了震动
                activity!!.stopVibration()
            }

        }
    }

    /**
     * 长震
     */
    private fun longVibration() {
        // Waits 10 ms on a new Timer thread, then gives one 600 ms pulse and clears the vibrator
        // when isVibrator is set.
        if (vibrator != null) {
            if (vibrator!!.hasVibrator()) {
                vibratorTimer = Timer()
                vibratorTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        vibrator!!.vibrate(600) //长震一次
                        if (isVibrator) {
                            stopVibration()
                        }
                    }
                }, 10)
            }
        }
    }

    /**
     * 长震2 直到手动停止
     */
    private fun longVibrationUntilStopped() {
        // Needs a vibrator. On Android 8 and later a VibrationEffect is used, with -1 meaning the
        // default amplitude; older versions use the millisecond overload.
        if (vibrator != null && vibrator!!.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(1000, -1)) //震动1秒 -1 默认强度
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1_000L) // 等待1秒
                    // Each one-second pulse is followed by a one-second delay during which that
                    // pulse runs, so the motor stays on with no gaps. The loop runs on GlobalScope
                    // and has no exit; once vibrator is null, the safe calls do nothing.
                    while (true) {
                        vibrator?.vibrate(
                            VibrationEffect
                                .createOneShot(1000, -1)
                        ) // 震动1秒
                        delay(1_000L) // 等待1秒
                    }
                }

            } else {
                vibrator?.vibrate(1_000L) //震动1秒
                GlobalScope.launch(Dispatchers.Main) {
                    delay(1_000L) // 等待1秒
                    while (true) {
                        vibrator?.vibrate(1_000L) // 震动1秒
                        delay(1_000L) // 等待1秒
                    }
                }
            }
        } else {
            ToastUtils.show("设备不支持震动，请确认后再操作")
        }
    }

    /**
     * 短震
     */
    private fun shortVibration(count: Int) {

        // Pulses for 300 ms after 10 ms and repeats while isVibrator holds and count ≤ 2. Starting
        // at 1, it pulses at counts 1, 2 and 3, which is three pulses. Each call replaces
        // vibratorTimer.
        if (vibrator != null) {
            if (vibrator!!.hasVibrator()) {
                vibratorTimer = Timer()
                vibratorTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        vibrator!!.vibrate(300) //短震
                        if (isVibrator) {
                            if (count <= 2) shortVibration(count + 1)
                        }
                    }
                }, 10)
            }
        }
    }

    /**
     * Cancels any running vibration and sets the field to null. From then on every helper in the
     * activity skips vibrating.
     */
    private fun stopVibration() {
        if (vibrator != null) {
            vibrator?.cancel()
            vibrator = null

        }
    }

    /**
     * True when the remainder is zero. A divisor of 0 throws ArithmeticException.
     */
    fun isDivisionExact(dividend: Int, divisor: Int): Boolean {
        return dividend % divisor == 0
    }

    fun disableVibration() {
        // Returns the ringer to normal only when the audio service exists and VIBRATE is granted.
        // Otherwise the user gets a toast.
        if (audioManager != null && hasVibratePermission()) {
            audioManager?.setRingerMode(AudioManager.RINGER_MODE_NORMAL)
        } else {
            ToastUtils.show("无法关闭震动模式，请检查权限")
        }
    }

    /**
     * Checks whether ACCESS_NOTIFICATION_POLICY has been granted to this context.
     */
    fun canCheckDoNotDisturbStatus(context: Context): Boolean {
        val permission = Manifest.permission.ACCESS_NOTIFICATION_POLICY
        return ContextCompat.checkSelfPermission(
            context, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * With that permission, flips the ringer between vibrate and normal. Without it, opens the
     * system settings page where the access can be granted.
     */
    fun checkDoNotDisturbStatusAndHandle(context: Context) {
        val canAccess = canCheckDoNotDisturbStatus(context)
        LogUtil.e("是否有震动权限：$canAccess")
        if (canAccess) {
            // 具备检查免打扰状态的权限，可以执行相应的逻辑代码
            toggleVibration()
        } else {
            // 缺少检查免打扰状态的权限，引导用户到系统设置页面去设置权限
            showPermissionInstructions(context)
        }
    }

    /**
     * True in silent or vibrate ringer mode, and false when the audio service is null.
     */
    fun isDeviceInSilentMode(): Boolean {
        val ringerMode = audioManager?.getRingerMode()
        LogUtil.e("当前手机模式：$ringerMode")
        return audioManager != null && (audioManager!!.ringerMode == AudioManager.RINGER_MODE_SILENT || audioManager!!.ringerMode == AudioManager.RINGER_MODE_VIBRATE)
    }

    private fun showPermissionInstructions(context: Context) {
        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        // Resolves the settings intent first, so a device without that page gets a toast instead
        // of a failed launch.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(
                context, "无法跳转到免打扰设置，请手动前往系统设置调整", Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Starts false, so the first toggleVibration call switches the ringer to vibrate and the next
     * one switches it back to normal.
     */
    private var isVibrationEnabled = false

    private fun toggleVibration() {
        isVibrationEnabled = !isVibrationEnabled
        if (isVibrationEnabled) {
            audioManager?.setRingerMode(AudioManager.RINGER_MODE_VIBRATE)
        } else if (!isVibrationEnabled) {
            audioManager?.setRingerMode(AudioManager.RINGER_MODE_NORMAL)
        }
    }

    /**
     * Checks the VIBRATE permission for this activity.
     */
    private fun hasVibratePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.VIBRATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * Puts in both extras that initData reads with !!. Neither value may be null.
         */
        fun start(context: Context, startTrainData: String, content: String) {
            val intent = Intent(context, GoTrainingActivity::class.java)
            intent.putExtra("startTrainData", startTrainData)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }

        fun stop() {
            TODO("Not yet implemented")
        }
    }
}
