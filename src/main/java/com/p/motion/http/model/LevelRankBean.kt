/*
 * Wraps an integer code with an optional LevelRankData payload and an optional msg string.
 */
package com.p.motion.http.model

data class LevelRankBean(val code: Int, val data: LevelRankData?, val msg: String?)
