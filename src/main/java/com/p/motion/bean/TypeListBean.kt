package com.p.motion.bean

/**
 * Forum post types; data is null when the server sends none.
 */
data class TypeListBean(
    val code: Int,
    val `data`: List<DataBean>?,
    val msg: String?
) {
    data class DataBean(
        val id: Int,
        val type_name: String?
    )
}
