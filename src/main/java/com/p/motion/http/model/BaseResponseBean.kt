/*
 * Envelope of an integer code, an untyped nullable payload and a message.
 */
package com.p.motion.http.model

data class BaseResponseBean(
    val code: Int,
    val `data`: Any?,
    val msg: String
)
