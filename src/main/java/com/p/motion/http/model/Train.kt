/*
 * Holds three integer counts, zao, zhong and wan, none nullable.
 */
package com.p.motion.http.model

data class Train(
    val zao: Int,
    val zhong: Int,
    val wan: Int
)
