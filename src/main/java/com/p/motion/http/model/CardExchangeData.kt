/*
 * Holds a count beside a list, and nothing ties count to the list's size.
 */
package com.p.motion.http.model

data class CardExchangeData(
    val count: Int,
    val res: List<CardExchangeRe>
)
