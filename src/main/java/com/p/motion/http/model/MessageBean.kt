/*
 * Wraps an integer code with an optional MessageData payload and an optional msg string.
 */
package com.p.motion.http.model

data class MessageBean(val code: Int, val data: MessageData?, val msg: String?)
