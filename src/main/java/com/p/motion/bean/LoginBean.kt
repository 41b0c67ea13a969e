package com.p.motion.bean

/**
 * Login reply; the token and member_id are stored by the caller.
 */
data class LoginBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String?
) {
    data class DataBean(
        val token: String,
        val member_id: String
    )
}
