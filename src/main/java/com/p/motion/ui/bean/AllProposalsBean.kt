package com.p.motion.ui.bean

/**
 * 全部方案
 */

class AllProposalsBean (val imagePath: String, val title: String, val content: String,
                        val typeId: Int, val level: List<String>)
