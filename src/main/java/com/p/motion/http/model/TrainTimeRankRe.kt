package com.p.motion.http.model

/**
 * Training-time board entry: LevelRankRe's member fields plus total_minute and total_count.
 */
data class TrainTimeRankRe(val member_id: Any?, val nick_name: String?, val avatar: String?, val sex: Int?, val vip_type: Int?, val rank: Int = 0, val total_minute: Int = 0, val total_count: Int = 0)
