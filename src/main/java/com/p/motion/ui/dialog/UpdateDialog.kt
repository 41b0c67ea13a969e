/*
 * Shows an app-update popup filled from a version bean, and on confirm streams the APK from its
 * download URL into the app's external Download directory while posting percent and size progress
 * to the views. The downloading flag and the held call are shared between the click handler, the
 * streaming loop and onDestroy: clearing the flag stops the loop, and cancelling the call silences
 * the failure callback. A finished file must match the installed app's package name and
 * signatures, and on Android 8.0 and later the app must hold the unknown-sources permission,
 * before the system installer is launched through FileProvider. A failed download resets the
 * button to a retry state.
 */
package com.p.motion.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.hjq.toast.ToastUtils
import com.lxj.xpopup.core.CenterPopupView
import com.p.motion.R
import com.p.motion.bean.AppVersionBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.utils.LogUtil

import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *    Description：应用更新弹窗
 *
 * 工作流程：
 * 1. 根据版本信息展示标题、版本号与更新内容
 * 2. 用户点击"立即更新"后，流式下载 APK 到外部 files/Download 目录
 * 3. 显示下载进度条
 * 4. 下载完成后通过 FileProvider 拉起系统安装界面
 *
 * 支持：
 * - 普通更新：可点击"稍后再说"关闭
 * - 强制更新：隐藏"稍后再说"按钮
 */
class UpdateDialog(
    context: Context,
    private val bean: AppVersionBean.DataDTO,
    private val onDismissed: (() -> Unit)? = null
) : CenterPopupView(context) {

    /**
     * View references stay null until onCreate binds them, so every access uses safe calls and
     * does nothing if the layout lacks an id.
     */
    private var tvTitle: TextView? = null
    private var tvVersion: TextView? = null
    private var tvLog: TextView? = null
    private var llProgress: View? = null
    private var pbUpdate: ProgressBar? = null
    private var tvProgress: TextView? = null
    private var btnNow: TextView? = null
    private var btnLater: TextView? = null

    /** 下载任务控制 */
    private var downloading = false
    /**
     * Kept so onDestroy can cancel the request; it is replaced on each startDownload.
     */
    private var downloadCall: Call<ResponseBody>? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_app_update

    override fun onCreate() {
        super.onCreate()

        tvTitle = findViewById(R.id.tv_update_title)
        tvVersion = findViewById(R.id.tv_update_version)
        tvLog = findViewById(R.id.tv_update_log)
        llProgress = findViewById(R.id.ll_update_progress)
        pbUpdate = findViewById(R.id.pb_update)
        tvProgress = findViewById(R.id.tv_update_progress)
        btnNow = findViewById(R.id.btn_update_now)
        btnLater = findViewById(R.id.btn_update_later)

        tvTitle?.text = bean.title
        // A name such as "1.2.0" is shown as "v1.2.0"; an empty name hides the version line
        // entirely.
        val versionText = if (bean.versionName.isNotEmpty()) "v${bean.versionName}" else ""
        tvVersion?.text = versionText
        tvVersion?.visibility = if (versionText.isEmpty()) View.GONE else View.VISIBLE
        val updateContent = bean.content.trim()
        // Content is trimmed first, so whitespace-only content also falls back to the default
        // text.
        tvLog?.text = updateContent.ifEmpty { "本次更新修复了若干已知问题，建议立即更新。" }

        // A forced update offers no button that closes the dialog; otherwise the later button only
        // dismisses it.
        if (bean.isForce) {
            btnLater?.visibility = View.GONE
        } else {
            btnLater?.visibility = View.VISIBLE
            btnLater?.setOnClickListener {
                dismiss()
            }
        }

        btnNow?.setOnClickListener {
            // A tap while a download runs only shows a toast, so this button starts at most one
            // request at a time.
            if (downloading) {
                ToastUtils.show("正在下载中，请稍候")
                return@setOnClickListener
            }
            startDownload()
        }
    }

    /**
     * 启动 APK 下载
     */
    private fun startDownload() {
        val url = bean.downloadUrl
        // Only http or https URLs are accepted; anything else shows a toast and leaves the state
        // untouched, so the button stays usable.
        if (url.isEmpty() || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            ToastUtils.show(context.getString(R.string.update_url_invalid))
            return
        }

        // The UI switches to the downloading state before the request is made, so a slow response
        // still shows 0% and a disabled button.
        downloading = true
        btnNow?.isEnabled = false
        btnNow?.text = context.getString(R.string.update_btn_downloading)
        llProgress?.visibility = View.VISIBLE
        pbUpdate?.progress = 0
        tvProgress?.text = context.getString(R.string.update_progress_percent, 0)

        // APK 缓存路径：外部 files/Download/solnonex_update.apk
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // An old file is removed first; a failed delete is only logged, and the FileOutputStream
        // below truncates the file anyway.
        val apkFile = File(downloadDir, "solnonex_update.apk")
        try {
            if (apkFile.exists()) apkFile.delete()
        } catch (e: Exception) {
            LogUtil.e("清理旧安装包失败：$e")
        }

        val api = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val call = api.downloadFile(url)
        downloadCall = call

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) {
                    onDownloadError("HTTP ${response.code()}")
                    return
                }
                val body = response.body()
                if (body == null) {
                    onDownloadError("响应体为空")
                    return
                }
                // OkHttp reports -1 when the length is unknown; then no progress is posted and the
                // bar stays at 0.
                val contentLength = body.contentLength()
                // 流式写入文件
                try {
                    body.byteStream().use { input ->
                        FileOutputStream(apkFile).use { output ->
                            val buffer = ByteArray(8192)
                            var totalRead = 0L
                            var lastPercent = -1
                            var read: Int
                            var finished = false
                            // The flag is re-checked on every 8 KB chunk, so onDestroy clearing it
                            // stops writing after the current chunk; finished then stays false,
                            // the throw below fires and the catch turns it into the error path.
                            while (downloading) {
                                read = input.read(buffer)
                                if (read == -1) {
                                    output.flush()
                                    finished = true
                                    break
                                }
                                output.write(buffer, 0, read)
                                totalRead += read
                                if (contentLength > 0) {
                                    // Example: 4,096,000 of 8,192,000 bytes gives 50; multiplying
                                    // in Long before dividing keeps large files from overflowing.
                                    val percent = (totalRead * 100 / contentLength).toInt()
                                    // Because lastPercent starts at -1, the first chunk always
                                    // posts; after that a post happens only when the whole percent
                                    // changes, at most 101 times per download.
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        postProgress(percent, totalRead, contentLength)
                                    }
                                }
                            }
                            // 下载过程中被取消
                            if (!finished) throw InterruptedException("下载已取消")
                        }
                    }
                    // Success is posted to the view's queue after use has closed both streams.
                    post {
                        onDownloadSuccess(apkFile)
                    }
                } catch (e: Exception) {
                    LogUtil.e("保存安装包失败：$e")
                    post {
                        onDownloadError(e.message ?: "写入文件失败")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The only cancel here is in onDestroy, which has already cleaned up, so no error
                // toast is shown.
                if (call.isCanceled) return
                post {
                    onDownloadError(t.message ?: "网络异常")
                }
            }
        })
    }

    /**
     * 在主线程更新进度
     */
    private fun postProgress(percent: Int, total: Long, count: Long) {
        // The sized format is used only for a positive length; startDownload posts only in that
        // case, so the percent-only branch serves other callers.
        post {
            pbUpdate?.progress = percent
            tvProgress?.text = if (count > 0) {
                context.getString(
                    R.string.update_progress_format,
                    percent,
                    formatSize(total),
                    formatSize(count)
                )
            } else {
                context.getString(R.string.update_progress_percent, percent)
            }
        }
    }

    /**
     * 下载成功，拉起安装
     */
    private fun onDownloadSuccess(apkFile: File) {
        // Clearing the flag first means a later onDestroy finds no loop to stop.
        downloading = false
        btnNow?.text = context.getString(R.string.update_btn_installing)
        ToastUtils.show(context.getString(R.string.update_installing_tip))
        // Installing needs an Activity to start intents from; a dialog built on another Context
        // reports failure and restores the button instead.
        val activity = context as? Activity
        if (activity == null) {
            ToastUtils.show(context.getString(R.string.update_download_failed))
            resetButton()
            return
        }
        // The dialog is dismissed before the installer or settings screen opens.
        dismiss()
        installApk(activity, apkFile)
    }

    /**
     * 下载失败
     */
    private fun onDownloadError(msg: String) {
        LogUtil.e("APK下载失败：$msg")
        // Hides the progress row and leaves the button enabled; the text resetButton sets is
        // replaced by the retry text on the next line.
        downloading = false
        llProgress?.visibility = View.GONE
        resetButton()
        btnNow?.text = context.getString(R.string.update_btn_retry)
        ToastUtils.show(context.getString(R.string.update_download_failed))
    }

    /**
     * 恢复按钮状态
     */
    private fun resetButton() {
        btnNow?.isEnabled = true
        btnNow?.text = context.getString(R.string.update_btn_now)
    }

    /**
     * 使用 FileProvider 拉起系统安装界面
     */
    private fun installApk(activity: Activity, apkFile: File) {
        // A missing or zero-byte file is treated as a failed download.
        if (!apkFile.exists() || apkFile.length() == 0L) {
            ToastUtils.show(context.getString(R.string.update_download_failed))
            return
        }
        // 安装包必须与当前应用包名一致且签名相同
        if (!isSignedLikeCurrentApp(activity, apkFile)) {
            LogUtil.e("安装包签名校验失败")
            try {
                // On a mismatch the file is deleted, then the failure is reported.
                apkFile.delete()
            } catch (e: Exception) {
                LogUtil.e("清理安装包失败：$e")
            }
            ToastUtils.show(context.getString(R.string.update_download_failed))
            return
        }
        // Android 8.0+ 需要先允许当前应用安装未知来源应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the permission the user is sent to this app's unknown-sources settings page
            // and no install is attempted; the file stays on disk.
            val canInstall = activity.packageManager.canRequestPackageInstalls()
            if (!canInstall) {
                ToastUtils.show(context.getString(R.string.update_need_install_permission))
                val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${activity.packageName}")
                }
                activity.startActivity(settingsIntent)
                return
            }
        }
        try {
            // The authority must match a FileProvider declared for this package whose paths cover
            // the external files directory; otherwise getUriForFile throws and the catch shows the
            // failure toast.
            val apkUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.provider",
                apkFile
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.e("拉起安装界面失败：$e")
            ToastUtils.show(context.getString(R.string.update_download_failed))
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeCurrentApp(activity: Activity, apkFile: File): Boolean {
        return try {
            val pm = activity.packageManager
            // Returns false when the archive cannot be parsed, names another package, or either
            // side has no signatures; otherwise both sets must be non-empty and equal, compared by
            // signature bytes.
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != activity.packageName) return false
            val installed = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures?.toSet() ?: return false
            val installedSigs = installed.signatures?.toSet() ?: return false
            archiveSigs.isNotEmpty() && archiveSigs == installedSigs
        } catch (e: Exception) {
            LogUtil.e("读取安装包签名失败：$e")
            false
        }
    }

    /**
     * 销毁时取消下载任务
     */
    override fun onDestroy() {
        // The flag is cleared before the cancel so the streaming loop and the cancelled-call
        // callback both stop quietly; each step is wrapped so a throwing callback still lets
        // super.onDestroy run.
        downloading = false
        try {
            downloadCall?.cancel()
            downloadCall = null
        } catch (e: Exception) {
            LogUtil.e("取消下载任务异常：$e")
        }
        try {
            onDismissed?.invoke()
        } catch (e: Exception) {
            LogUtil.e("弹窗销毁回调异常：$e")
        }
        super.onDestroy()
    }

    /**
     * 文件大小格式化
     */
    private fun formatSize(bytes: Long): String {
        // Uses 1024-based units: 1,572,864 bytes gives "1.5M", 2,048 gives "2K" and 500 gives
        // "500B"; String.format uses the default locale, so the decimal separator can vary.
        return when {
            bytes >= 1024 * 1024 -> String.format("%.1fM", bytes / 1024.0 / 1024.0)
            bytes >= 1024 -> String.format("%.0fK", bytes / 1024.0)
            else -> "${bytes}B"
        }
    }
}
