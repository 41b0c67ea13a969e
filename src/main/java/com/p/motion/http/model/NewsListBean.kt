/*
 * Outer news response: an Int code and msg beside the NewsListData payload.
 */
package com.p.motion.http.model

data class NewsListBean(
    val code: Int,
    val `data`: NewsListData,
    val msg: String
)
