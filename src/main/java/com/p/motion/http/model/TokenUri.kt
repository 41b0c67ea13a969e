/*
 * Holds two string forms of one token URI; neither may be null.
 */
package com.p.motion.http.model

data class TokenUri(
    val gateway: String, // 网关链接
    val raw: String      // 原始链接
)
