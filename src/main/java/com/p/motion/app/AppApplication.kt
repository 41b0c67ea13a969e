/*
 * Application startup. It stores the instance for the companion's context accessors, then sets up
 * MMKV storage, the toast library with its style and logging interceptor, activity tracking, the
 * training reminder channel and alarm, and the ad SDK. The companion also holds training fields
 * that several screens share.
 */
package com.p.motion.app

import android.app.Application
import android.content.Context
import com.hjq.toast.ToastUtils
import com.p.motion.ad.PangleAdManager
import com.p.motion.manager.ActivityManager
import com.p.motion.other.ToastLogInterceptor
import com.p.motion.other.ToastStyle
import com.p.motion.utils.TrainPushUtils
import com.tencent.mmkv.MMKV

class AppApplication : Application() {

    companion object {
        private lateinit var instance: Application

        /** 读作属性和函数两种形式，getter 另起 JVM 名以免与 getContext() 冲突 */
        val context: Context
            @JvmName("context") get() = instance

        @JvmStatic
        fun getContext(): Context = instance

        /** 训练页之间共享的训练数据 */
        var startTrainData: String = ""
        var typeId: Int = 0
        var levelList: MutableList<String> = mutableListOf()
        var trainingTitle: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that code run by the following setup steps can read context. Reading it
        // before this point throws UninitializedPropertyAccessException.
        instance = this
        MMKV.initialize(this)
        // 吐司：样式与调用位置日志
        ToastUtils.init(this, ToastStyle())
        ToastUtils.setInterceptor(ToastLogInterceptor())
        ActivityManager.getInstance().init(this)
        // 训练提醒的通知渠道，及重启后恢复闹钟
        TrainPushUtils.createChannel(this)
        TrainPushUtils.restoreAlarmIfNeeded(this)
        PangleAdManager.initSdk(this)
    }
}
