/*
 * When logging is enabled, finds the first stack frame outside the toast library and ToastAction
 * and logs its file, line and the toast text; every path returns false.
 */
package com.p.motion.other

import com.hjq.toast.ToastUtils
import com.hjq.toast.config.IToastInterceptor
import com.p.motion.action.ToastAction
import timber.log.Timber

class ToastLogInterceptor : IToastInterceptor {

    override fun intercept(text: CharSequence): Boolean {
        if (AppConfig.isLogEnable()) {

            // 获取调用这个类的栈帧元素
            val stackTrace = Throwable().stackTrace
            // Frame 0 is this method and frame 1 its immediate caller, so scanning starts at 2.
            var i = 2
            while (stackTrace.size > 2 && i < stackTrace.size) {
                val lineNumber = stackTrace[i].lineNumber
                val className = stackTrace[i].className

                // A non-positive line number means the frame has no known line, so such frames are
                // skipped along with the toast classes themselves.
                if (lineNumber > 0
                    && !className.startsWith(ToastUtils::class.java.name)
                    && !className.startsWith(ToastAction::class.java.name)
                ) {
                    Timber.tag("ToastUtils").i("(%s:%s) %s", stackTrace[i].fileName, lineNumber, text.toString())

                    return false
                }
                i++
            }
        }
        return false
    }
}
