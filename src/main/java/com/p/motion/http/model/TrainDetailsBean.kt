/*
 * Wraps a status code with data and msg, both of which may be null.
 */
package com.p.motion.http.model

data class TrainDetailsBean(
    val code : Int,
    val data : TrainDetailsData?,
    val msg : String?,
)
