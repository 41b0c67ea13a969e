/*
 * Models the home page payload: member profile fields, training counts, an optional list of
 * trained days, and lesson types each carrying its own lessons.
 */
package com.p.motion.http.model

/**
 * days_list and bean_balance are nullable, so readers must handle their absence, and sign is typed
 * Any, which leaves its shape to the caller.
 */
data class HomePageData(
    val avatar: String,
    val bean_balance: String?,
    val lesson_count: Int,
    val member_id: Int,
    val month: List<Month>,
    val nick_name: String,
    val sex: Int,
    val sign: Any,
    val time_count: Int,
    val watch_count: Int,
    val all_count: Int,
    val days_list: List<DaysList>?,
    val is_vip: Int,
    val nikename: String,
    val week_finished: Int,
    val week_all: Int,
    val task_finished: Int,
    val task_num: Int,
    val need_tasks: Int,
    val dou: Int,
    val contiuous_num: Int,
    val lesson_list: List<HomeLessonType>
)

/**
 * A day with training, time in year-month-day form.
 */
data class DaysList(val time: String)

/**
 * A programme type with its level-1 lessons.
 */
data class HomeLessonType(
    val id: Int,
    val type_name: String,
    val photo: String,
    val lesson_list: List<HomeLessonListDatas>
)
