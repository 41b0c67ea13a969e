/*
 * Combines one OpenseaFees and one SellerFees value, neither of which may be null.
 */
package com.p.motion.http.model

data class Fees(
    val opensea_fees: OpenseaFees,
    val seller_fees: SellerFees
)
