/*
 * Message body for audio that adds a duration field, which starts at zero.
 */
package com.p.motion.ui.adapter.my.bean

class AudioMsgBody : FileMsgBody() {

    var duration: Long = 0

}
