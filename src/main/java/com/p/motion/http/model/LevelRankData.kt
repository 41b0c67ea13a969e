/*
 * Holds an optional list of LevelRankRe entries, a separate optional my_info entry, and a my_rank
 * that is 0 when omitted.
 */
package com.p.motion.http.model

data class LevelRankData(val res: MutableList<LevelRankRe>?, val my_info: LevelRankRe?, val my_rank: Int = 0)
