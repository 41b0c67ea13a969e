package com.p.motion.bean

/**
 * Verification code reply; the caller sends vifity_code back with the next request.
 */
data class GetCodeBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String?
) {
    data class DataBean(
        val vifity_code: String
    )
}
