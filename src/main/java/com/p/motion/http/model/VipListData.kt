package com.p.motion.http.model

/**
 * The plans, in the order the server sends them.
 */
data class VipListData(
    val res: List<VipListRe>
)
