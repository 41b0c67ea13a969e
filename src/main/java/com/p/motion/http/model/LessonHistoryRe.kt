/*
 * Pairs a date string with a times string in one immutable value.
 */
package com.p.motion.http.model

data class LessonHistoryRe(val date: String, val times: String)
