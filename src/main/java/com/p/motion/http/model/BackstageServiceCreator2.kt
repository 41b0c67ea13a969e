/*
 * Sets up a second Retrofit instance for an external NFT API whose key sits in the base URL path.
 * It logs like BackstageServiceCreator but adds no auth headers and uses shorter timeouts. setUrl
 * replaces the instance, so create must run after setUrl for a service to reach the keyed URL.
 */
package com.p.motion.http.model

import com.p.motion.utils.LogUtil

import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BackstageServiceCreator2 {
    private val BASE_URL = "https://eth-mainnet.g.alchemy.com/nft/v2/YOUR_API_KEY/"


    //拦截的log
    private fun getLogging(): HttpLoggingInterceptor {
        val aLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message: String ->
            LogUtil.e(
                "httpRetrofitLog",
                "retrofitBack = $message"
            )
        })
        aLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return aLoggingInterceptor
    }

    private val aLogger = getLogging()
    private val client = OkHttpClient.Builder()
        .proxy(Proxy.NO_PROXY)
        .addInterceptor(aLogger)
        .connectTimeout(10, TimeUnit.SECONDS)//处理超时
        .readTimeout(30, TimeUnit.SECONDS)//读取超时
        .writeTimeout(50, TimeUnit.SECONDS)//写入超时
        .retryOnConnectionFailure(true) //错误重连
        .build()

    private var retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client).build()

    /** The key takes the placeholder's place; services created after this call use it. */
    fun setUrl(apiKey: String){
        // Each call starts from BASE_URL, so a second key replaces the first; setUrl("abc") turns
        // the placeholder segment into abc, keeping the trailing slash endpoints resolve against.
        retrofit = retrofit.newBuilder().baseUrl(BASE_URL.replace("YOUR_API_KEY", apiKey)).build()
    }

    /**
     * Uses whichever Retrofit instance is current at call time.
     */
    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    inline fun <reified T> create(): T = create(T::class.java)
}
