package com.p.motion.ui.event

/**
 *  发布晒图成功通知更新
 */
class PostingUpdatesEvent {

}
