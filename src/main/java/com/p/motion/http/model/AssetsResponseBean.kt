/*
 * Wraps a list of WalletAssetsApi.Asset items with next and previous strings.
 */
package com.p.motion.http.model

import com.p.motion.http.api.WalletAssetsApi.Asset

data class AssetsResponseBean(
    val assets: List<Asset>,
    val next: String,
    val previous: String
)
