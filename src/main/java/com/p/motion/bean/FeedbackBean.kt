/*
 * Response wrapper with code, message and an untyped data list.
 */
package com.p.motion.bean

data class FeedbackBean(
    val code: Int,
    val `data`: List<Any>,
    val msg: String
)
