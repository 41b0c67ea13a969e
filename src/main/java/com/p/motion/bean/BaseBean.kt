package com.p.motion.bean

/**
 * Envelope for calls whose payload is only logged, so data stays untyped.
 */
data class BaseBean(
    val code: Int,
    val `data`: Any?,
    val msg: String?
)
