/*
 * Six message kinds, used to tag a Message and its MsgBody.
 */
package com.p.motion.ui.adapter.my.bean

/**
 * 消息的类型:
 * 文本，语音，视频，图片，位置，文件
 */
enum class MsgType {
    TEXT, AUDIO, VIDEO, IMAGE, FILE, LOCATION
}
