/*
 * One photo entry: Int id, photo and url strings, and Int is_vip/is_del fields.
 */
package com.p.motion.http.model

data class PhotoListData(
    val id: Int,
    val photo: String,
    val url: String,
    val is_vip:Int,
    val is_del:Int
)
