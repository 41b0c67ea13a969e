/*
 * Pairs a token id string with its TokenMetadata in one immutable value.
 */
package com.p.motion.http.model

data class Id(
    val tokenId: String,
    val tokenMetadata: TokenMetadata
)
