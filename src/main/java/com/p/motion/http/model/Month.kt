/*
 * Records one date as separate year, month and day Ints, plus a Train value and three Int counts:
 * zao, zhong and wan.
 */
package com.p.motion.http.model

data class Month(
    val year: Int,
    val month: Int,
    val day: Int,
    val train: Train,
    val zao: Int,
    val zhong: Int,
    val wan: Int
)
