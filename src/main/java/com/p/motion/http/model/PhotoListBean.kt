/*
 * Wraps a list of PhotoListData entries with an Int code and message.
 */
package com.p.motion.http.model

data class PhotoListBean(
    val code: Int,
    val data: List<PhotoListData>,
    val msg: String
)
