/*
 * One invited member's id, nickname and avatar; sign may be null.
 */
package com.p.motion.http.model

data class InviteListRe(
    val avatar: String,
    val member_id: Int,
    val nick_name: String,
    val sign: String?
)
