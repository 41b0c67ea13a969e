/*
 * Envelope whose payload is nullable and typed as CardExchangeData.
 */
package com.p.motion.http.model

data class CardExchangeBean(
    val code: Int,
    val `data`: CardExchangeData?,
    val msg: String
)
