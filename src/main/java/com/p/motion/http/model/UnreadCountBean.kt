package com.p.motion.http.model

/**
 * Reply type of unreadCount; data holds "count", the member's unread messages.
 */
data class UnreadCountBean(val code: Int, val data: Map<String, Int>?)
