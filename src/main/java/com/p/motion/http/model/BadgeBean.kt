/*
 * Envelope pairing a numeric code and nullable msg with one BadgeData payload.
 */
package com.p.motion.http.model

data class BadgeBean(
    val code: Int,
    val `data`: BadgeData,
    val msg: String?
)
