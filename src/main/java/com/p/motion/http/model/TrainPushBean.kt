package com.p.motion.http.model

// 定时提醒
data class TrainPushBean(
    val code : Int,
    val data : TrainPushData?,
    val msg : String?
)
