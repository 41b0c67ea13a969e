/*
 * Describes one ranking entry; every field is nullable except rank, which defaults to 0.
 */
package com.p.motion.http.model

data class LevelRankRe(val member_id: Any?, val nick_name: String?, val avatar: String?, val sex: Int?, val vip_type: Int?, val integral: Int?, val rank: Int = 0)
