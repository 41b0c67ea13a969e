package com.p.motion.ui.adapter.my.bean

/**
 * 消息的基类，
 * 具体消息的类型在 body
 */
class Message {
    var uuid: String? = null

    // 消息id
    var msgId: String? = null

    // 消息类型
    var msgType: MsgType? = null

    // 消息体
    var body: MsgBody? = null

    // 消息发送状态
    var sentStatus: MsgSendStatus? = null

    // 消息发送者id
    var senderId: String? = null

    // 消息目标id
    var targetId: String? = null

    // 消息发送时间
    var sentTime: Long = 0
}
