/*
 * Pairs an integer count with a list of VipRechargeLogRe entries.
 */
package com.p.motion.http.model

data class VipRechargeLogData(
    val count: Int,
    val res: List<VipRechargeLogRe>
)
