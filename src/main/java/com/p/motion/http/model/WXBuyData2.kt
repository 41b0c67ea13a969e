/*
 * Inner purchase result carrying its own code and message, a WXBuyDataRes payload and prepay_id.
 */
package com.p.motion.http.model

data class WXBuyData2(
    val code: Int,
    val msg: String,
    val res: WXBuyDataRes,
    val prepay_id: String
)
