/*
 * Generic reply envelope: status code, message, server time and an untyped payload.
 */
package com.p.motion.http.model

data class ResponseBean(
    val code: Int,
    val data: Any,
    val msg: String,
    val time: String
)
