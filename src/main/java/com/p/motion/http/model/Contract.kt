/*
 * Immutable value wrapping one contract address, compared by its address string.
 */
package com.p.motion.http.model

data class Contract(
    val address: String,
)
