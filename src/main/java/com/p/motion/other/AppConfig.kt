/*
 * App-wide settings read at run time: the host URL built from the service base, and whether
 * logging is on.
 */
package com.p.motion.other

import android.content.pm.ApplicationInfo
import com.p.motion.app.AppApplication
import com.p.motion.http.model.BackstageServiceCreator

/**
 * App 配置
 */
object AppConfig {

    /** 服务器主机地址 */
    val hostUrl: String
        get() = BackstageServiceCreator.BASE_URL + "/"

    /** 可调试的包才输出日志 */
    fun isLogEnable(): Boolean {
        // The infix and binds tighter than !=, so this tests whether the debuggable bit is set.
        return AppApplication.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
