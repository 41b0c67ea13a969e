package com.p.motion.http.model

/**
 * add_time is in seconds and content is HTML.
 */
data class ArticleDetailData(
    val title: String?,
    val add_time: Long,
    val content: String?
)
