/*
 * Response wrapper carrying code, nullable message and nullable string data.
 */
package com.p.motion.bean

data class UploadPicBean(
    val code: Int,
    val `data`: String?,
    val msg: String?
)
