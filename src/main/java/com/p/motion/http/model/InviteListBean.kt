/*
 * Invite list response with a status code, a message and an InviteListData payload.
 */
package com.p.motion.http.model

data class InviteListBean(
    val code: Int,
    val data: InviteListData,
    val msg: String
)
