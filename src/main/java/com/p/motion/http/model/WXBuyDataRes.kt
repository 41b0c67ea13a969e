/*
 * Holds payment parameters, all as strings; the backticks let one field be named package, a hard
 * Kotlin keyword.
 */
package com.p.motion.http.model

data class WXBuyDataRes(
    val appId: String,
    val nonceStr: String,
    val order_id: String,
    val `package`: String,
    val sign: String,
    val signType: String,
    val timeStamp: String,
    val prepayid: String
)
