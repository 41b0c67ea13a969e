/*
 * Response wrapper with nullable code, two message fields, DataUrl payload, time.
 */
package com.p.motion.bean

class UploadPicturesBean(
    val code: Int?,
    val message: String?,
    val msg: String?,
    val data: DataUrl?,
    val time: String?
)
