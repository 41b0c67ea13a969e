/*
 * Holds a count next to a non-null MessageRe list; nothing here ties count to the list's size.
 */
package com.p.motion.http.model

data class MessageData(val count:Int,val res:MutableList<MessageRe>)
