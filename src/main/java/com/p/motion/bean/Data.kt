/*
 * Holds one content record with title, photo, type, timestamps and URL.
 */
package com.p.motion.bean

data class Data(
    val add_time: Int,
    val id: Int,
    val is_del: Int,
    val photo: String,
    val title: String,
    val type: Int,
    val update_time: Int,
    val url: Any
)
