/*
 * Task-list reply carrying a status code, message and TaskListData entries.
 */
package com.p.motion.http.model

data class TaskListBean(
    val code: Int,
    val data: List<TaskListData>,
    val msg: String
)
