/*
 * Holds a titled entry with Long add_time, Int direction and type, and String num.
 */
package com.p.motion.http.model

data class Re(
    val add_time: Long,
    val direction: Int,
    val num: String,
    val title: String,
    val type: Int
)
