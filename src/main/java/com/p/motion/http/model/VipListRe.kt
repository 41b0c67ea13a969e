/*
 * Holds one VIP listing record: its name, two price strings and integer fields.
 */
package com.p.motion.http.model

data class VipListRe(
    val add_time: Int,
    val id: Int,
    val is_del: Int,
    val order_num: Int,
    val vip_before_price: String,
    val vip_name: String,
    val vip_price: String,
    val vip_time: Int
)
