/*
 * Response wrapper whose data is a list of Data records.
 */
package com.p.motion.bean

data class HomeBannerBean2(
    val code: Int,
    val `data`: List<Data>,
    val msg: String
)
