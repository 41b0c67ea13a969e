/*
 * Read-only training session settings, including time as a Long and two string lists.
 */
package com.p.motion.ui.bean

class StartTrainBean constructor(
    val id: Int,
    val title: String,
    val typeId: Int,
    val lessonId: Int,
    val time: Long,
    val level: Int,
    val feel: Int,
    val count: Int,
    val voiceUrl: String,
    val levelList: List<String>,
    val prompt: List<String>
)
