package com.p.motion.http.model

/**
 * Envelope of the VIP plan list.
 */
data class VipListBean(
    val code: Int,
    val `data`: VipListData
)
