/*
 * Immutable holder for a collection's name, description, links, Double floor price and status
 * strings.
 */
package com.p.motion.http.model

data class OpenSea(
    val collectionName: String,
    val description: String,
    val discordUrl: String,
    val externalUrl: String,
    val floorPrice: Double,
    val imageUrl: String,
    val lastIngestedAt: String,
    val safelistRequestStatus: String
)
