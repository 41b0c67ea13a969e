package com.p.motion.ui.adapter.my.bean

/**
 * 视频消息体
 */
class VideoMsgBody : MsgBody()
