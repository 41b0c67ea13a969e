/*
 * Holds one message record: an Int add_time, content, sender member_id and nick_name; type,
 * is_read and link_id are nullable, defaulting to 1, 0 and 0 when omitted.
 */
package com.p.motion.http.model

data  class MessageRe (
        val add_time : Int,
        val content : String,
        val member_id : Int,
        val nick_name : String,
        val type : Int? = 1,
        val is_read : Int? = 0,
        val link_id : Int? = 0,
)
