/*
 * Wraps a HomePageData payload with a status code and message.
 */
package com.p.motion.http.model

data class HomePageBean(
    val code: Int,
    val `data`: HomePageData,
    val msg: String
)
