/*
 * Wraps a HomeProposalsData list with a status code and nullable message.
 */
package com.p.motion.http.model

data class HomeProposalsBean(
    val code: Int,
    val `data`: List<HomeProposalsData>,
    val msg: String?
)
