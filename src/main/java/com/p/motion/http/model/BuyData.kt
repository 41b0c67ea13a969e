/*
 * Groups four string values for an order, named in snake_case.
 */
package com.p.motion.http.model

data class BuyData(
    val mchnt_cd: String,
    val order_date: String,
    val order_id: String,
    val order_token: String
)
