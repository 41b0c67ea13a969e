/*
 * Groups a String bean_balance, an Int count and a list of Re entries.
 */
package com.p.motion.http.model

data class DouData(
    val bean_balance: String,
    val count: Int,
    val res: List<Re>
)
