/*
 * Holds one Int; the backticks let the property name start with a digit.
 */
package com.p.motion.http.model

data class OpenseaFees(
    val `0x0000a26b00c1f0df003000390027140000faa719`: Int
)
