/*
 * Holds a member id with its token; equality compares both fields.
 */
package com.p.motion.http.model

data class HttpsData(
    val member_id: Int,
    val token: String
)
