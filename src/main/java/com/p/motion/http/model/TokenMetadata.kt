/*
 * Carries a token's type as a single, non-null string.
 */
package com.p.motion.http.model

data class TokenMetadata(
    val tokenType: String
)
