package com.p.motion.http.model

/**
 * Reply type of unreadCount, which nothing calls; it has no fields.
 */
class UnreadCountBean
