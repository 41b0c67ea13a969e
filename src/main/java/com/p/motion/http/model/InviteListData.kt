/*
 * Invite list payload with two integer totals and the list of invited entries.
 */
package com.p.motion.http.model

data class InviteListData(
    val all_bean: Int,
    val count: Int,
    val res: List<InviteListRe>
)
