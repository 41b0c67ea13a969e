/*
 * Describes one lesson as immutable fields, used as the element type of both
 * HomeLessonListData.res and HomeLessonType.lesson_list.
 */
package com.p.motion.http.model

/**
 * The three use-count defaults take effect only when a caller omits those arguments.
 */
data class HomeLessonListDatas(
    val add_time: Int,
    val amon: Int,
    val content: String,
    val title: String,
    val day_time: Int,
    val describe: String,
    val id: Int,
    val is_del: Int,
    val level: Int,
    val photo: String,
    val remark: String,
    val sex: Int,
    val time: Int,
    val type_id: Int,
    val use_count: Int=100,
    val member_use_count: Int = 100,
    val today_use_count: Int = 0,
    val voice_url: String,
    val all_level: List<String>
)
