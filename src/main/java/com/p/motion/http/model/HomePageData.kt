package com.p.motion.http.model

/**
 * bean_balance may be null; sign is typed Any, accepting any value.
 */
data class HomePageData(
    val avatar: String,
    val bean_balance: String?,
    val lesson_count: Int,
    val member_id: Int,
    val month: List<Month>,
    val nick_name: String,
    val sex: Int,
    val sign: Any,
    val time_count: Int,
    val watch_count: Int,
    val all_count: Int
)
