package com.p.motion.ui.adapter.my.bean

/**
 * 消息发送的状态
 */
enum class MsgSendStatus { DEFAULT, SENDING, FAILED, SENT }
