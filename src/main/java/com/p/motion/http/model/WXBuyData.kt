/*
 * Top-level purchase response wrapper, whose data field is non-null, unlike VipRechargeLogBean's.
 */
package com.p.motion.http.model

data class WXBuyData(
    val code: Int,
    val `data`: WXBuyData2,
    val msg: String
)
