/*
 * Wraps a recharge log response as an integer code, a message and data that may be null.
 */
package com.p.motion.http.model

data class VipRechargeLogBean(
    val code: Int,
    val data: VipRechargeLogData?,
    val msg: String
)
