/*
 * Generic wrapper that pairs a status code and message with an optional payload of type T, and
 * checks for codes 401 and 200.
 */
package com.p.motion.http.model

open class HttpData<T> {
    /** 返回码  */
    var code = 0
        get() = field
        /**
         * The default of 0 matches neither status check.
         */
        private set


    /** 提示语  */
    private var msg: String? = null

    /** 返回完整数据集  */
    private var data: T? = null


    /**
     * 判断 Token 是否失效
     */
    val isTokenFailure: Boolean
        get() = code == 401


    /**
     * 判断请求是否成功
     */
    val isRequestSucceed: Boolean
        get() = code == 200

    fun getData() = data

    /**
     * 获取 Message
     */
    fun getMessage(): String? {
        return msg
    }
}
