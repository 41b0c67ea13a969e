/*
 * One recharge log entry, where type and is_pay may be null and add_time is a Long.
 */
package com.p.motion.http.model

data class VipRechargeLogRe(
    val order_sn: String,
    val vip_name: String,
    val vip_price: String,
    val vip_time: Int,
    val type: Int?,
    val is_pay: Int?,
    val add_time: Long
)
