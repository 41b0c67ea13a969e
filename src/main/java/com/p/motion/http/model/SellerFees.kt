/*
 * Holds a single integer under a hex-string property name, kept verbatim.
 */
package com.p.motion.http.model

data class SellerFees(
    val `0xc20ac0a8cd4e3b1c2e1999a56ecd2c5a519eec1e`: Int
)
