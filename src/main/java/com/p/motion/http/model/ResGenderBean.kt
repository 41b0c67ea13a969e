/*
 * Holds a member's avatar, nickname, id and fan flag, with sign untyped.
 */
package com.p.motion.http.model

data class ResGenderBean(
    val avatar: String,
    val is_fans: Int,
    val member_id: Int,
    val nick_name: String,
    val sign: Any
)
