/*
 * Pairs an asset's title, description and media list with its contract objects.
 */
package com.p.motion.http.model

data class NewAssetDataBean(
    val contract: Contract,
    val contractMetadata: ContractMetadata,
    val description: String,
    val id: Id,
    val media: List<Media>,
    val title: String
)
