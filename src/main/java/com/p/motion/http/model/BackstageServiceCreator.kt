/*
 * Builds one shared Retrofit client for the app's backend and hands out service implementations
 * from it through create. Each request passes first through a body-level logging interceptor, then
 * through one that attaches token, member_id and device_id headers read from MMKV at call time.
 * After the response comes back, that second interceptor checks for a 401 or an X-Kicked-Out
 * header of 1 and posts a KickedOutEvent on the default EventBus. It still returns the response to
 * the caller. The client, lenient Gson and Retrofit instance are built once, when the object is
 * first used.
 */
package com.p.motion.http.model

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BackstageServiceCreator {
    const val BASE_URL = "https://backend.example"
    var gson: Gson
    const val BASE_IMG_URL = "https://backend.example"


    //拦截的log
    private fun getLogging(): HttpLoggingInterceptor {
        val aLoggingInterceptor = HttpLoggingInterceptor { message: String ->
            LogUtil.e(
                "httpRetrofitLog",
                "retrofitBack = $message"
            )
        }
        // BODY logs headers and full bodies of both requests and responses.
        aLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return aLoggingInterceptor
    }

    private val aLogger = getLogging()
    /**
     * Interceptors run in the order added, so the logger sees each request before the token
     * headers below are attached.
     */
    private val client = OkHttpClient.Builder()
        .proxy(Proxy.NO_PROXY)
        .addInterceptor(aLogger)
        .connectTimeout(15, TimeUnit.SECONDS)//处理超时
        .readTimeout(60, TimeUnit.SECONDS)//读取超时
        .writeTimeout(180, TimeUnit.SECONDS)//写入超时
        .addInterceptor {
            // 获取原始请求
            val request = it.request()
            // 添加token到请求头
            Log.i("ServiceCreator","uid: " + MMKVUtils.getString("uid", ""))
            // Values are read on every request, so a token saved after login applies without
            // rebuilding the client; addHeader appends rather than replaces.
            val newRequest: Request =
                request.newBuilder().addHeader("token", MMKVUtils.getString("token", "").toString()).addHeader("member_id", MMKVUtils.getString("uid", "").toString()).addHeader("device_id", MMKVUtils.getString("login_device_id", "").toString())
                    .build()
            val response = it.proceed(newRequest)

            // 检查401状态码，响应头中的"X-Kicked-Out"字段
            if (response.code == 401 || response.header("X-Kicked-Out") == "1") {
                LogUtil.e("账号已在其他设备登录，触发强制下线")
                EventBus.getDefault().post(KickedOutEvent())
            }
            response
        }
            .retryOnConnectionFailure(true) //错误重连
            .build()

    init {
        gson = GsonBuilder().setLenient().create()
    }

    // The system property motion.backend points the app at another server, e.g. the stand-in in stubs/backend.
    private val retrofit = Retrofit.Builder().baseUrl(System.getProperty("motion.backend", BASE_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .client(client).build()

    /**
     * Every service shares this one client, its interceptors and connection pool.
     */
    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    inline fun <reified T> create(): T = create(T::class.java)
}
