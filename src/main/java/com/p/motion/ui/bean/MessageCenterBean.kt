/*
 * A message entry; isRead defaults to 1 when not passed.
 */
package com.p.motion.ui.bean

class MessageCenterBean(
    val type: Int,
    val imagePath: String,
    val content: String,
    val date: String,
    val isRead: Int = 1
)
