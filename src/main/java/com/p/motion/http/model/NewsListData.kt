/*
 * Pairs a count with the res list; nothing ties count to res.size.
 */
package com.p.motion.http.model

data class NewsListData(
    val count: Int,
    val res: List<NewsListRe>
)
