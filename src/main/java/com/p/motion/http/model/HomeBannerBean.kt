/*
 * Pairs an Int code and String msg with a list of HomeBannerData.
 */
package com.p.motion.http.model

data class HomeBannerBean(
    val code: Int,
    val data: List<HomeBannerData>,
    val msg: String
)
