/*
 * Holds one content record with text, photo, voice URL, level, sex and prompt strings.
 */
package com.p.motion.http.model

/**
 * Because prompt is an Array, the generated equals compares it by reference.
 */
data class Res(
    val add_time: Long,
    val content: String,
    val describe: String,
    val id: Long,
    val is_del: Int,
    val level: Int,
    val photo: String,
    val remark: String,
    val sex: Int,
    val time: String,
    val type_id: Int,
    val voice_url: String,
    val amon: Int,
    val prompt: Array<String>
)
