package com.p.motion.http.model

/**
 * Follow and fans lists; entries have the same shape as invite entries, so InviteListData is reused.
 */
data class UseCdkBean(
    val code: Int,
    val `data`: InviteListData?
)
