/*
 * One ranking row; profile fields may be null, and score totals default to 0.
 */
package com.p.motion.ui.bean

class RankItemBean constructor(
    val memberId: Any?,
    val nickName: String?,
    val avatar: String?,
    val sex: Int?,
    val vipType: Int?,
    val rank: Int,
    val integral: Int = 0,
    val totalMinute: Int = 0,
    val totalCount: Int = 0
)
