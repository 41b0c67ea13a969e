package com.p.motion.ui.event

/**
 * 社区搜索内容事件
 */
class CommunitySearchEvent(val searchStr: String,//搜索内容
                       val type: Int//分类类型
                        ) {

}
