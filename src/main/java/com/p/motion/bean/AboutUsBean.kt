package com.p.motion.bean

/**
 * About-us page: HTML text plus the contact lines.
 */
data class AboutUsBean(
    val code: Int,
    val `data`: DataBean
) {
    data class DataBean(
        val about_content: String?,
        val wechat: String?,
        val work_time: String?,
        val email: String?,
        val qq: String?
    )
}
