package com.p.motion.bean

/**
 * Forum post list. count arrives as text; like_num and is_like are var so a like can be shown at once.
 */
data class ArticleListBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String?
) {
    data class DataBean(
        val count: String,
        val res: List<ResBean>
    ) {
        data class ResBean(
            val avatar: String?,
            val member_id: String?,
            val vip_type: Int?,
            val nick_name: String?,
            val level: Int,
            val add_time: Long,
            val type_id: String,
            val content: String,
            val read_num: Int,
            var like_num: Int,
            val reply_num: String,
            var is_like: String,
            val forum_id: String,
            val photo: String?,
            val has_video: Int,
            val video_is_vip: Int,
            val sex: String?
        )
    }
}
