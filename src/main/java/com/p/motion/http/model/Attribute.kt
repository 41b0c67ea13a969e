/*
 * Pairs a trait_type string with an integer value; non-numeric JSON values fail parsing.
 */
package com.p.motion.http.model

data class Attribute(
    val trait_type: String,
    val value: Int
)
