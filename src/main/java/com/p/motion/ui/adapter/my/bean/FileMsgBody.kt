package com.p.motion.ui.adapter.my.bean

/**
 * 文件类消息体的基类（图片、语音）
 */
open class FileMsgBody : MsgBody()
