/*
 * Same envelope shape, but its payload is a non-null String.
 */
package com.p.motion.http.model

data class BuyVipResponse(
    val code: Int,
    val `data`: String,
    val msg: String
)
