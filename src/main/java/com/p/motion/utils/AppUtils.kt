/*
 * Groups stateless helpers used across the app: network checks, copying assets and raw resources
 * into readable form, hex conversion, clock-based and duration formatting, a follow request that
 * updates a TextView, JSON parsing into a bounded list, and an APK download path. The download
 * path runs in a fixed order: the Retrofit callback saves the body under the app's external
 * downloads folder, compares package name and signing certificates with the running app, and only
 * then builds an install intent through a FileProvider, or opens the unknown-sources settings
 * screen instead. Network results are reported with ToastUtils from the Retrofit callbacks, and
 * asset copying needs AppApplication.context to be ready.
 */
package com.p.motion.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.TextView

import androidx.core.content.FileProvider

import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppApplication
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

object AppUtils {


    /**
     * Gives false when the context is null; otherwise true only when an active network exists,
     * reports itself connected and is in the CONNECTED state.
     */
    fun isNetConnection(mContext: Context?): Boolean {
        var mIsNetStatus = false // 当前网络状态
        if (mContext != null) {
            val mConnectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            // 无可用网络时 activeNetworkInfo 为 null
            mIsNetStatus =
                mNetworkInfo != null && mNetworkInfo.isConnected && mNetworkInfo.state === NetworkInfo.State.CONNECTED
        }
        return mIsNetStatus
    }

    /**
     * 将assets路径fileName的文件拷贝到data/data/包名/cache目录下
     * 自动创建文件，并且文件大小大于10个字节就不在创建新的文件了
     * @param fileName 文件名称
     * @return 文件路径
     */
    fun copyAssetGetFilePath(fileName: String): String? {
        // A cached file longer than 10 bytes is returned without copying again, while a file of 10
        // bytes or less is overwritten from the asset; any IOException while opening or copying
        // gives null.
        return try {
            val path = AppApplication.context.cacheDir
            //判断文件缓存目录是否存在
            if (!path.exists()) {
                path.mkdirs()
            }
            val file = File(path, fileName)
            if (!file.exists()) {
                val createNewFile = file.createNewFile()
                // A false result from createNewFile means the file could not be made, so null is
                // returned before touching the asset.
                if (!createNewFile) return null
            } else if (file.length() > 10) {
                return file.path
            }
            val input = AppApplication.context.assets.open(fileName)
            val fos = FileOutputStream(file)
            var len = 0
            val buffer = ByteArray(1024)
            // read returns -1 at end of stream; len holds how many bytes (at most 1024) the last
            // read filled, and only that many are written.
            while (input.read(buffer).also { len = it } != -1) {
                fos.write(buffer, 0, len)
            }
            fos.flush()
            input.close()
            fos.close()
            file.path
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * 读取表
     *
     * @param context
     * @param resId      id
     * @return
     */
    fun readRawTextFile(context: Context, resId: Int): List<String> {
        // Each line is added without its line terminator, decoded with the platform default
        // charset; on an IOException the lines read so far are returned, which may be none.
        val list: MutableList<String> = ArrayList()
        try {
            val input = context.resources.openRawResource(resId)
            val reader = BufferedReader(InputStreamReader(input))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                list.add(line!!)
            }
            input.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return list
    }


    /**
     * 字节数组转16进制字符串
     *
     * @param data byte数组
     * @return 转换后的Hex字符串
     */
    fun bytes2HexString(data: ByteArray): String {
        val result = StringBuilder()
        for (b in data) {
            // Masking with 0xFF maps negative bytes to 0..255, so byte -1 becomes "ff" and then
            // "FF", and byte 10 becomes "a", padded to "0A"; the result is always twice as long as
            // the input.
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                hex = "0$hex"
            }
            result.append(hex.uppercase(Locale.getDefault()))
        }
        return result.toString()
    }

    fun hexToStringGbk(s: String): String {
        val str = ""
        // Each pair of hex digits becomes one byte and an odd trailing character is ignored, e.g.
        // "4142" gives the bytes 0x41 and 0x42; an invalid digit makes toInt throw, and str is
        // returned without decoding.
        val bytes = ByteArray(s.length / 2)
        try {
            var i = 0
            while (i < s.length / 2) {
                val start = 2 * i
                bytes[i] = (s.substring(start, start + 2).toInt(16) and 0xFF).toByte()
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return str
        }
        // Any failure while decoding the bytes is caught and falls through to returning str.
        try {
            return String(bytes, charset(""))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return str
    }



    fun getData(): String {
        // The pattern gives year-month-day of the current moment in the device's default time
        // zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        return sdf.format(curDate)
    }

    fun getDataPay(): String {
        val sdf = SimpleDateFormat("", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        return sdf.format(curDate)
    }

    fun getDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        return sdf.format(curDate)
    }

    /**
     * 格式化当前时间
     * @return 格式化后的字符串
     */
    fun getDatePay(): String {
        val sdf = SimpleDateFormat("", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        return sdf.format(curDate)
    }

    /**
     * 格式化5小时后的时间
     * @return 格式化后的字符串
     */
    fun getEndDate(): String {
        val sdf = SimpleDateFormat("", Locale.getDefault())
        // 18000000 ms is 18000 s, which is 5 hours added to the current time before formatting.
        val curDate = Date(System.currentTimeMillis() + 18000000)
        return sdf.format(curDate)
    }

    /**
     * 获取现在时间
     *
     * @return 格式化后的字符串
     */
    fun getTime(): String {
        val sdf = SimpleDateFormat("", Locale.getDefault())
        val curDate = Date(System.currentTimeMillis())
        return sdf.format(curDate)
    }

    fun getMonth(context: Context): String {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so January reads 0 and is shifted to 1 before the
        // localized suffix is appended.
        val month = calendar[Calendar.MONTH] + 1
        println("" + month)
        return month.toString() + context.getString(R.string.common_month)
    }

    fun convertMillisToDate(millis: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // The argument is multiplied by 1000, so it is treated as seconds since the epoch, e.g. 60
        // becomes 60000 ms.
        val curDate = Date(millis * 1000)
        return sdf.format(curDate)
    }

    fun convertMillisToDate2(millis: Long): String {
        val sdf = SimpleDateFormat("", Locale.getDefault())
        val curDate = Date(millis * 1000)
        return sdf.format(curDate)
    }

    /**
     * 将毫秒时间戳转回时间
     *
     * @param timestamp 时间戳
     * @return 时间
     */
    fun timestampToDateTime(timestamp: Long): LocalDateTime {
        // Unlike convertMillisToDate, the value is used as milliseconds without scaling and is
        // placed in the system default zone.
        return LocalDateTime.ofInstant(
            Instant.ofEpochMilli(timestamp),
            ZoneId.systemDefault()
        )
    }

    // 将秒转换为小时和分钟，并返回字符串对
    fun convertSecondsToHoursMinutes(seconds: Long): Pair<String, String> {
        // Example: 3725 s gives 1 hour and (3725 % 3600) / 60 = 2 minutes; the leftover 5 seconds
        // are dropped, and hours are not capped at 24.
        val hours = seconds / 3600 // 计算小时数
        val minutes = (seconds % 3600) / 60 // 计算分钟数
        return Pair(hours.toString(), minutes.toString()) // 返回小时和分钟的pair
    }

    fun formatSecondsToMinutesAndSeconds(totalSeconds: Long): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Minutes and seconds are not zero-padded, e.g. 125 gives minutes 2 and seconds 5.
        return "$minutes" + "" + "$seconds" + ""
    }

    fun formatSecondsToMinutesAndSeconds2(totalSeconds: Long): Pair<String, String> {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Same split as above returned as strings, e.g. 65 gives ("1", "5").
        return Pair(minutes.toString(), seconds.toString())
    }


    fun millisecondsToDate(millis: Long): String {
        // Only the date part in the system default zone is kept; the time of day is discarded by
        // the pattern.
        val instant = Instant.ofEpochMilli(millis)
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val localDateTime =
            instant.atZone(ZoneId.systemDefault()).toLocalDateTime()
        return localDateTime.format(formatter)
    }

    fun convertSecondsToMinutesAndSeconds(totalSeconds: Long): Pair<Int, Int> {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Kotlin's % keeps the sign of the dividend, so a negative total gives negative minutes
        // and seconds, e.g. -65 gives (-1, -5); minutes are narrowed to Int.
        return Pair(minutes.toInt(), seconds.toInt())
    }




    fun getRandom(): Int {
        // Math.random returns a value in [0, 1), so the result ranges from 0 to 99.
        return (Math.random() * 100).toInt()
    }

    /**
     * 判断集合对象是否空，为空或者元素个数为0时，返回true
     *
     * @param <T>  集合中的元素类型
     * @param list 集合对象
     * @return 为空或者元素个数为0时，返回true
     */
    fun <T> isEmpty(list: List<T>?): Boolean {
        return list == null || list.isEmpty()
    }


    fun followMember(context: Context, toMemberId: Int, type: Int, followView: TextView) {
        // type 0 sends status 2 and any other type sends status 1; the same type also picks which
        // label the view shows on success.
        val status = if (type == 0) {
            2
        } else {
            1
        }
        // The current member id comes from the uid stored in MMKVUtils.
        val memberId = MMKVUtils.getString("uid", "")
        val map: MutableMap<String, Any> = HashMap()
        map["member_id"] = memberId ?: ""
        map["to_member_id"] = toMemberId
        map["status"] = status
        BackstageServiceCreator.create(SolnoNexApi::class.java).followMember(map)
            .enqueue(object : Callback<BaseResponseBean?> {
                override fun onResponse(
                    call: Call<BaseResponseBean?>,
                    response: Response<BaseResponseBean?>
                ) {
                    // A missing body is routed to onFailure with an HttpException, so it shows the
                    // same failure toast as a network error.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    // Only code 200 shows a toast and changes the label; any other code leaves the
                    // view unchanged and shows nothing.
                    if (bean.code == 200) {
                        ToastUtils.show(context.getString(R.string.common_operation_succes))
                        if (type == 0) {
                            followView.text = context.getString(R.string.me_text_1)
                        } else {
                            followView.text = context.getString(R.string.me_text_30)
                        }


                    }
                }

                override fun onFailure(call: Call<BaseResponseBean?>, t: Throwable) {
                    ToastUtils.show(context.getString(R.string.common_operation_failed))

                }
            })

    }

    fun jsonToList(jsonString: String): MaxSizeList<String> {
        // The JSONArray constructor throws JSONException on malformed input, and nothing here
        // catches it.
        val jsonArray = JSONArray(jsonString)
        val list = MaxSizeList<String>(8)
        val length = jsonArray.length()
        // Elements are read with getString in array order and added to a MaxSizeList created with
        // 8.
        for (i in 0 until length) {
            list.add(jsonArray.getString(i))  //因为jsonarray 没有像list/[] 那样的转换方法(没转化为java数组,而且jsonarray和list还不互通),
            // 只能像 iterator接口一样, for循环取出,
        }
        return list
    }


    /**
     * 比较两个版本字符串的大小
     * @param version1 第一个版本字符串
     * @param version2 第二个版本字符串
     * @return 如果version1大于version2，返回1；如果version1小于version2，返回-1；如果相等，返回0
     */
    @Deprecated(message = "改用 VersionChecker.checkAndShow，版本比较由服务端完成")
    fun compareVersions(version1: String, version2: String): Int {
        val version1Array = version1.split(*charArrayOf())
        val version2Array = version2.split(*charArrayOf())

        // Parts are compared left to right as integers and the first difference decides; a missing
        // or non-numeric part counts as 0, so a trailing zero part never changes the result.
        val length = maxOf(version1Array.size, version2Array.size)

        for (i in 0 until length) {
            val num1 = if (i < version1Array.size) version1Array[i].toIntOrNull() ?: 0 else 0
            val num2 = if (i < version2Array.size) version2Array[i].toIntOrNull() ?: 0 else 0

            if (num1 > num2) {
                return 1
            } else if (num1 < num2) {
                return -1
            }
        }

        return 0
    }

    /**
     * 获取自己的apk版本号
     */
    @Deprecated(message = "改用 VersionChecker.getLocalVersionName")
    fun fetchSelfApkVersion(context: Context): String {
        // Any exception, including an unknown package name, gives the same fallback as a null
        // versionName.
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @Deprecated("")
    fun downloadAndInstallApk(activity: Activity, fileUrl: String) {
        BackstageServiceCreator.create(SolnoNexApi::class.java).downloadFile(fileUrl)
            .enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Non-2xx responses only show the status code; a successful response with no
                    // body shows its own toast.
                    if (response.isSuccessful) {
                        response.body()?.let { body ->
                            val file = File(
                                activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "app.apk"
                            )
                            // The download always overwrites the same app.apk file, and the
                            // signature check runs only after the whole body is written.
                            saveFileToDisk(body.byteStream(), file)
                            // A package that fails the check is deleted so it cannot be installed
                            // later from the same path.
                            if (hasSameSignature(activity, file)) {
                                installApk(activity, file)
                            } else {
                                file.delete()
                                ToastUtils.show("安装包校验失败")
                            }
                        } ?: ToastUtils.show("下载失败，响应体为空")
                    } else {
                        ToastUtils.show("下载失败，HTTP状态码: ${response.code()}")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    ToastUtils.show(t.message.toString())
                }
            })
    }

    private fun saveFileToDisk(inputStream: InputStream, outputFile: File) {
        // use closes the output stream even when copying throws; the input stream is closed
        // afterwards.
        FileOutputStream(outputFile).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
        inputStream.close()
    }

    private fun hasSameSignature(activity: Activity, apkFile: File): Boolean {
        val packageManager = activity.packageManager
        // A file the package manager cannot parse gives null and counts as a failed check.
        val archiveInfo = packageManager.getPackageArchiveInfo(
            apkFile.path,
            PackageManager.GET_SIGNATURES
        ) ?: return false
        // The downloaded package must carry the same package name as the running app.
        if (archiveInfo.packageName != activity.packageName) return false
        val ownSignatures = packageManager.getPackageInfo(
            activity.packageName,
            PackageManager.GET_SIGNATURES
        ).signatures
        val apkSignatures = archiveInfo.signatures
        // If either side reports no signatures the check fails rather than comparing empty sets.
        if (ownSignatures.isNullOrEmpty() || apkSignatures.isNullOrEmpty()) return false
        // Comparing as sets ignores order, but every certificate must match on both sides.
        return ownSignatures.toSet() == apkSignatures.toSet()
    }

    private fun installApk(activity: Activity, apkFile: File) {
        val packageManager = activity.packageManager
        // canRequestPackageInstalls reports whether the user has allowed this app to install
        // packages.
        if (packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                // The authority is the package name plus ".provider"; FileProvider throws if no
                // provider with that authority covers the file.
                data = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.provider",
                    apkFile
                )
                // The read grant lets the installer open the content URI, since it cannot read the
                // app's files directly.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            activity.startActivity(intent)
        } else {
            ToastUtils.show("请在设置中开启未知来源安装权限")
            val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${activity.packageName}")
            }
            // After the settings screen closes, the install is not retried here; the result
            // arrives at the activity under request code 123.
            activity.startActivityForResult(settingsIntent, 123)
        }
    }


    /**
     * 获取当前时间与给定时间的差值
     *
     * @param millisecondsAgo 给定的时间（从 1970 年 1 月 1 日起到现在的毫秒数）
     * @return 返回当前时间与给定时间的差值
     */
    fun formatRelativeTimeDifference(millisecondsAgo: Long): String {
        val currentTime = System.currentTimeMillis()
        // Only the largest non-zero unit is returned as a bare number, e.g. a 90-minute gap gives
        // hours = 1 and "1", while 59 seconds or a future time falls through to the last branch.
        val timeDifferenceMillis = currentTime - millisecondsAgo
        val timeDifferenceSeconds = timeDifferenceMillis / 1000
        val timeDifferenceMinutes = timeDifferenceSeconds / 60
        val timeDifferenceHours = timeDifferenceMinutes / 60
        val timeDifferenceDays = timeDifferenceHours / 24

        return when {
            timeDifferenceDays > 0 -> "${timeDifferenceDays.toInt()}"
            timeDifferenceHours > 0 -> "${timeDifferenceHours.toInt()}"
            timeDifferenceMinutes > 0 -> "${timeDifferenceMinutes.toInt()}"
            else -> ""
        }
    }

    /**
     * 判断String类型是不是数字
     */
    fun isNumeric(input: String): Boolean {
        val pattern = "".toRegex()
        return pattern.matches(input)
    }

}
