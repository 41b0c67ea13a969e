/*
 * One news item: add_time is a Long, while is_del and ordernum are Int.
 */
package com.p.motion.http.model

data class NewsListRe(
    val add_time: Long,
    val content: String,
    val id: Int,
    val is_del: Int,
    val ordernum: Int,
    val photo: String,
    val url: String,
    val sex: Int,
    val title: String
)
