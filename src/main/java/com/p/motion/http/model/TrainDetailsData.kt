/*
 * Groups two integer use counts with a required, non-null Res value.
 */
package com.p.motion.http.model

data class TrainDetailsData(
    val member_use_count : Int,
    val res : Res,
    val use_count : Int
)
