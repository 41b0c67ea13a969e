/*
 * One list entry, with a string, an integer type and a Long time.
 */
package com.p.motion.http.model

data class CardExchangeRe(
    val num: String,
    val type: Int,
    val use_time: Long
)
