package com.p.motion.bean

/**
 * Documents of one type (agreements, help entries); content is HTML.
 */
data class DocumentListBean(
    val code: Int,
    val `data`: List<DataBean>?
) {
    data class DataBean(
        val title: String?,
        val content: String?
    )
}
