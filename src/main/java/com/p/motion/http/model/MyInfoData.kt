/*
 * Holds one member's profile as immutable non-null properties: counters, level and other numeric
 * fields are Int, while avatar, sign, birthday and vip_time stay unparsed Strings.
 */
package com.p.motion.http.model

data class MyInfoData(
    val avatar: String,
    val fans_count: Int,
    val follow_count: Int,
    val forum_count: Int,
    val is_guanzhu: Int,
    val level: Int,
    val member_id: Int,
    val all_times: Int,
    val nick_name: String,
    val sex: Int,
    val sign: String,
    val province:String,
    val city:String,
    val birthday:String,
    val times: Int,
    val vip_time:String,
    val rank:Int,
    val need_integral:Int,
    val integral:Int,
    val vip_type:Int,
    val qr_url:String,
    val lesson_level:Int,
    val lesson_count:Int
)
