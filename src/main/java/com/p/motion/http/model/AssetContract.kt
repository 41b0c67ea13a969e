/*
 * Plain data holder whose snake_case property names line up with JSON keys.
 */
package com.p.motion.http.model

data class AssetContract(
    val address: String,
    val asset_contract_type: String,
    val buyer_fee_basis_points: Int,
    val image_url: String,
    val name: String
)
