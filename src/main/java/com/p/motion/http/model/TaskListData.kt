/*
 * Holds one task list entry as an integer id and a title.
 */
package com.p.motion.http.model

data class TaskListData(
    val id: Int,
    val title: String
)
