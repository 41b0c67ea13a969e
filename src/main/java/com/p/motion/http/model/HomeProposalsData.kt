/*
 * Immutable data class holding one proposal entry's text, photo, type, level list and usage
 * counters.
 */
package com.p.motion.http.model

data class HomeProposalsData(
    val add_time: Int,
    val content: String,
    val is_del: Int,
    val is_vip: Int,
    val level: List<String>,
    val photo: String,
    val sex: Int,
    val time: Int,
    val type_id: Int,
    val type_name: String,
    val use_count: Int
)
