/*
 * Holds six non-null Int fields and three non-null Strings: photo, title and url.
 */
package com.p.motion.http.model

data class HomeBannerData(
    val add_time: Int,
    val id: Int,
    val is_del: Int,
    val photo: String,
    val title: String,
    val type: Int,
    val update_time: Int,
    val url: String,
    val url_type: Int
)
