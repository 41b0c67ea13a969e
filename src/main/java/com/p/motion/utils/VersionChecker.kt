/*
 * Asks the backend whether a newer app version exists, sending the installed versionCode and
 * versionName, and shows an UpdateDialog through XPopup when one is offered. checkAndShow is the
 * general entry: automatic calls are debounced, and only manual calls toast their results.
 * checkForceUpdate is a startup gate: it calls onPass unless a real forced update is found, and a
 * main-thread timeout lets startup continue if the request stalls. Both paths share
 * forceDialogShowing, which is set while a forced dialog is up and cleared by the dialog's dismiss
 * lambda. passOnce and startupPassed ensure that the timeout and the response together yield at
 * most one onPass per check.
 */
package com.p.motion.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.p.motion.bean.AppVersionBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.dialog.UpdateDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 版本检测统一调度（全局入口）
 *
 * 不感知弹窗 UI：仅负责「请求服务端 + 若有更新则构造 [UpdateDialog] 并 show」。
 */
object VersionChecker {

    private const val TAG = "VersionChecker"

    /**
     * 自动触发的最小间隔（毫秒）。
     *
     * 手动触发（manual=true）不受此限制。
     */
    private const val MIN_CHECK_INTERVAL = 2000L

    /** 启动检查的默认超时（毫秒） */
    private const val STARTUP_TIMEOUT_MS = 3000L

    /**
     * Read and written only by automatic calls; manual calls neither check nor update it.
     */
    private var lastCheckTime: Long = 0L

    /**
     * 强制更新弹窗是否正在展示。
     *
     * 为 true 时跳过重复弹出强制更新弹窗；弹窗关闭（dismiss）时重置此标志。
     */
    @Volatile
    private var forceDialogShowing: Boolean = false

    /**
     * 启动检查是否已放行，保证 onPass 只回调一次。
     */
    @Volatile
    private var startupPassed: Boolean = false

    /**
     * 检查并展示版本更新
     *
     * @param activity      宿主 Activity（为 null 或已 finish 时直接返回）
     * @param manual        是否为用户手动触发（true 时失败会 Toast 提示，自动触发则静默失败）
     */
    @JvmStatic
    @JvmOverloads
    fun checkAndShow(
        activity: Activity?,
        manual: Boolean = false
    ) {
        // This returns silently, so even a manual call gives no toast here.
        if (activity == null || activity.isFinishing) return

        // 自动触发时进行防抖，避免短时间内重复请求
        if (!manual) {
            val now = System.currentTimeMillis()
            // Example: with the last check at 10000 ms, a call at 11500 ms (1500 < 2000) is
            // dropped, while a call at 12000 ms proceeds. The time is stamped before the request,
            // so a failed request still counts toward the interval.
            if (now - lastCheckTime < MIN_CHECK_INTERVAL) {
                return
            }
            lastCheckTime = now
        }

        // Both values are read again on each call; a failed read yields 0 and an empty name rather
        // than an exception.
        val localCode = getLocalVersionCode(activity)
        val localName = getLocalVersionName(activity)

        val params: MutableMap<String, Any> = HashMap()
        params["version_code"] = localCode
        params["version_name"] = localName

        // The request is asynchronous, so the Activity may have finished by the time the callback
        // runs.
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .appVersion(params)
            .enqueue(object : Callback<AppVersionBean> {
                override fun onResponse(
                    call: Call<AppVersionBean>,
                    response: Response<AppVersionBean>
                ) {
                    val body = response.body()
                    // A null body, as with a non-2xx HTTP response, is treated the same as a
                    // business code other than 200.
                    if (body == null || body.code != 200) {
                        Log.w(TAG, "检查更新失败：code=${body?.code} msg=${body?.msg}")
                        if (manual) {
                            ToastUtils.show("检查更新失败，请稍后重试")
                        }
                        return
                    }

                    // A successful response without data ends silently, with no toast even for a
                    // manual call.
                    val data = body.data ?: return
                    if (!data.needUpdate()) {
                        Log.i(TAG, "当前已是最新版本 local=$localCode($localName) server=${data.versionCode}")
                        if (manual) {
                            ToastUtils.show("当前已是最新版本")
                        }
                        return
                    }

                    // Only a second forced dialog is suppressed; optional update dialogs can still
                    // stack on top.
                    if (data.isForce() && forceDialogShowing) {
                        Log.i(TAG, "强制更新弹窗正在展示，跳过重复弹出")
                        return
                    }

                    // 非手动触发时，额外校验版本号是否真的高于本地
                    val serverCode = data.versionCode
                    // Example: local 120 and server 120 skips an automatic check, while a manual
                    // check still shows the dialog because it trusts needUpdate. A server code of
                    // 0 or less bypasses this comparison.
                    if (!manual && serverCode > 0 && serverCode <= localCode) {
                        Log.w(TAG, "服务端版本号($serverCode)未高于本地($localCode)，跳过弹窗")
                        return
                    }

                    Log.i(TAG, "发现新版本 ${data.versionName}(${data.versionCode}) 强制=${data.isForce()}")

                    // Showing a popup on a finishing Activity is avoided.
                    if (activity.isFinishing) return

                    // The flag is set before show so that a later response sees it; it is cleared
                    // only through the dialog's dismiss lambda.
                    if (data.isForce()) {
                        forceDialogShowing = true
                    }
                    val updateDialog = UpdateDialog(activity, data) {
                        forceDialogShowing = false
                    }
                    // A forced dialog can be closed neither by Back nor by an outside touch.
                    XPopup.Builder(activity)
                        .dismissOnBackPressed(!data.isForce())
                        .dismissOnTouchOutside(!data.isForce())
                        .isDestroyOnDismiss(true)
                        .asCustom(updateDialog)
                        .show()
                }

                override fun onFailure(call: Call<AppVersionBean>, t: Throwable) {
                    Log.w(TAG, "检查更新请求失败：${t.message}")
                    if (manual) {
                        ToastUtils.show("检查更新失败，请检查网络")
                    }
                }
            })
    }

    /**
     * 读取本地版本号（兼容 API 28+ 的 longVersionCode）
     */
    @JvmStatic
    fun getLocalVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode is narrowed with toInt, which keeps only its low 32 bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode.toInt()
            else
                @Suppress("DEPRECATION")
                packageInfo.versionCode
        } catch (e: Exception) {
            Log.w(TAG, "读取本地 versionCode 失败：$e")
            // A local code of 0 disables the "server not higher" guards, since no positive server
            // code is ≤ 0.
            0
        }
    }

    /** 读取本地版本名 */
    @JvmStatic
    fun getLocalVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // versionName is nullable in PackageInfo, so null becomes an empty string.
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "读取本地 versionName 失败：$e")
            ""
        }
    }

    /**
     * 启动时强制更新检测（供启动页调用，决定是否继续启动）
     *
     * 与 [checkAndShow] 不同，本方法只对强制更新拦截：
     * - needUpdate=false → 直接通过（无论 isForce 是什么）
     * - needUpdate=true && isForce=true  → 弹自定义弹窗（仅强制按钮）+ 拦截启动流程
     * - needUpdate=true && isForce=false → 放行
     *
     * 超时兜底：[timeoutMs] 内未返回视为禁网/接口故障，直接放行，防止用户被锁死。
     *
     * @param activity        调用上下文（为 null 或已 finish 时直接放行）
     * @param callback        放行 / 拦截回调
     * @param timeoutMs       超时时间（毫秒），默认 3000
     */
    @JvmStatic
    @JvmOverloads
    fun checkForceUpdate(
        activity: Activity?,
        callback: ForceUpdateCallback,
        timeoutMs: Long = STARTUP_TIMEOUT_MS
    ) {
        // This passes synchronously, before any timer or request is started.
        if (activity == null || activity.isFinishing) {
            callback.onPass()
            return
        }

        // 每次检测重置放行标记
        startupPassed = false
        // The timeout runs on the main thread regardless of the calling thread.
        val mainHandler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            Log.w(TAG, "启动检查超时（${timeoutMs}ms），放行")
            // If the response arrives later, passOnce ignores it, but a forced dialog can still be
            // shown after startup has continued.
            passOnce(callback)
        }
        // 设置总超时
        mainHandler.postDelayed(timeoutRunnable, timeoutMs)

        val localCode = getLocalVersionCode(activity)
        val localName = getLocalVersionName(activity)

        val params: MutableMap<String, Any> = HashMap()
        params["version_code"] = localCode
        params["version_name"] = localName

        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .appVersion(params)
            .enqueue(object : Callback<AppVersionBean> {
                override fun onResponse(
                    call: Call<AppVersionBean>,
                    response: Response<AppVersionBean>
                ) {
                    // The pending timeout is cancelled first, so a slow but valid answer decides
                    // the outcome.
                    mainHandler.removeCallbacks(timeoutRunnable)

                    val body = response.body()
                    // A missing data object is treated as "no update" and passes.
                    if (body == null || body.code != 200 || body.data == null) {
                        Log.w(TAG, "启动检查：接口未返回有效数据，放行")
                        passOnce(callback)
                        return
                    }

                    val data = body.data!!

                    // 防御：服务端 version_code 有效且不高于本地 → 等同于无更新，放行
                    val serverValid = !(data.versionCode > 0 && data.versionCode <= localCode)
                    // An optional update (isForce false) never blocks startup here; checkAndShow
                    // is left to offer it.
                    val mustForceUpdate = data.needUpdate() && data.isForce() && serverValid

                    if (mustForceUpdate) {
                        // 仅对「强制 + 真有更新」拦截启动流程
                        Log.w(TAG, "启动检查：需要强制更新到 ${data.versionName}(${data.versionCode})，拦截启动流程")
                        // There is no window to show a popup in, so this falls back to passing.
                        if (activity.isFinishing) {
                            // Activity 已 finish，无法 show 弹窗，按放行处理
                            passOnce(callback)
                            return
                        }
                        // 由于是启动页强制弹窗，先把标志置 true 阻断后续 checkAndShow 重复触发
                        forceDialogShowing = true
                        val updateDialog = UpdateDialog(activity, data) {
                            // 弹窗关闭时重置标志
                            forceDialogShowing = false
                        }
                        // onPass is never called on this branch, so the caller's startup flow
                        // stays halted behind the undismissable dialog.
                        XPopup.Builder(activity)
                            .dismissOnBackPressed(false)
                            .dismissOnTouchOutside(false)
                            .isDestroyOnDismiss(true)
                            .asCustom(updateDialog)
                            .show()
                        // 强制弹窗持续阻拦，不调用 onPass
                        return
                    }

                    // 非强制 / 无更新 → 放行
                    Log.i(TAG, "启动检查：无需强制更新（本地 $localCode / 服务端 ${data.versionCode}）")
                    // This covers three cases: no update, an optional update, and a server code
                    // not above the local one.
                    passOnce(callback)
                }

                override fun onFailure(call: Call<AppVersionBean>, t: Throwable) {
                    // A network or parsing failure passes, the same as a timeout.
                    mainHandler.removeCallbacks(timeoutRunnable)
                    Log.w(TAG, "启动检查请求失败：${t.message}，放行")
                    passOnce(callback)
                }
            })
    }

    /**
     * 放行回调只执行一次（超时与接口返回可能先后到达）
     */
    @Synchronized
    private fun passOnce(callback: ForceUpdateCallback) {
        // @Synchronized makes the check-then-set atomic, so a racing timeout and response cannot
        // both call onPass.
        if (startupPassed) return
        startupPassed = true
        try {
            // A throwing callback is logged and swallowed; startupPassed stays true, so it is not
            // retried.
            callback.onPass()
        } catch (e: Exception) {
            Log.w(TAG, "onPass 回调异常：$e")
        }
    }

    /**
     * 启动检查结果回调
     */
    interface ForceUpdateCallback {
        /**
         * 放行（继续后续启动流程）。
         * 触发场景：
         * - 接口失败 / 超时（禁网兜底）
         * - 接口返回成功但无强制更新
         * - 仍有非强制更新
         */
        fun onPass()
    }
}
