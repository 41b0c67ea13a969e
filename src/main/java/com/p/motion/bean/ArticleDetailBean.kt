/*
 * Forum post detail reply. It holds the post with its author, type, counts, media and like or
 * collect flags, then its replies, each with an author and sub-replies that name who answered
 * whom. Only the types marked with ? are declared nullable.
 */
package com.p.motion.bean

/**
 * One forum post with its replies; each reply carries its own sub-replies in else1.
 */
data class ArticleDetailBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String?
) {
    /**
     * reply_num is text while is_like, is_collect and can_watch are integers.
     */
    data class DataBean(
        val member_id: Int,
        val avatar: String?,
        val nick_name: String?,
        val add_time: Int,
        val type_id: Int,
        val content: String?,
        val vip_type: Int?,
        val reply_num: String,
        val is_like: Int,
        val is_collect: Int,
        val photo: String,
        val reply_list: List<ReplyListBean>,
        val can_watch: Int,
        val video: String?,
        val video_is_vip: Int
    ) {
        /**
         * add_time is a Long here but an Int on the post itself.
         */
        data class ReplyListBean(
            val member: MemberBean,
            val add_time: Long,
            val content: String?,
            val id: String,
            val member_id: Int,
            val else1: List<Else1Bean>
        ) {
            data class MemberBean(
                val avatar: String?,
                val nick_name: String?,
                val vip_type: Int?
            )

            /**
             * member_id and to_member_id give both sides of a sub-reply; either nick name may be
             * null.
             */
            data class Else1Bean(
                val member_nick_name: String?,
                val to_member_nick_name: String?,
                val content: String?,
                val to_member_id: Int,
                val member_id: Int
            )
        }
    }
}
