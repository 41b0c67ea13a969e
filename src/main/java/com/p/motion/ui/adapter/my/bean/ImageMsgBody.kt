/*
 * Holds an image message's thumbnail path and URL, compression flag, sender nickname and avatar,
 * and type, height and width. The full constructor and obtain set only the first five of these, so
 * type, height and width stay zero until assigned.
 */
package com.p.motion.ui.adapter.my.bean

class ImageMsgBody : FileMsgBody {

    /**
     * 原图：图片原图的path
     * 压缩图：缩略图的path
     */
    var thumbPath: String? = null

    var thumbUrl: String? = null

    /**
     * 是否压缩
     */
    var isCompress: Boolean = false

    var nickname: String? = null
    var avatar: String? = null
    var type:Int= 0
    var height: Int = 0
    var width: Int = 0
    constructor() {}

    constructor(
        thumbPath: String?,
        localPath: String?,
        isCompress: Boolean,
        nickname: String?,
        avatar: String?
    ) {
        this.thumbPath = thumbPath
        this.thumbUrl = localPath
        this.isCompress = isCompress
        this.nickname = nickname
        this.avatar = avatar
    }

    companion object {
        fun obtain(
            thumUri: String,
            localUri: String,
            isFull: Boolean,
            nickname: String?,
            avatar: String?
        ): ImageMsgBody {
            // isFull goes straight into isCompress, so passing true marks the body as compressed.
            return ImageMsgBody(thumUri, localUri, isFull, nickname, avatar)
        }
    }


    /**
     * The string leaves out nickname, avatar and type.
     */
    override fun toString(): String {
        return "ImageMsgBody{thumbPath='$thumbPath', thumbUrl='$thumbUrl', compress=$isCompress, height=$height, width=$width}"
    }

}
