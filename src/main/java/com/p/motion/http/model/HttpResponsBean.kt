/*
 * Response made of a code, a message and an HttpsData payload carrying a member id and token.
 */
package com.p.motion.http.model

data class HttpResponsBean(
    val code: Int,
    val `data`: HttpsData,
    val msg: String
)
