/*
 * Pairs a vip_time value of any non-null type with an integer vip_type.
 */
package com.p.motion.http.model

data class Member(val vip_time: Any, val vip_type: Int)
