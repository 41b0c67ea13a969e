package com.p.motion.ui.adapter.my.bean

import java.io.Serializable

/**
 * 消息体的基类，
 * 实现序列化
 */
open class MsgBody : Serializable {
    // 本地的消息类型
    var localMsgType: MsgType? = null
}
