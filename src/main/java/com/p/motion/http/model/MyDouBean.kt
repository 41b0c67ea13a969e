/*
 * Wraps a response as code, msg and a nullable DouData payload, so callers must handle a missing
 * data value.
 */
package com.p.motion.http.model

data  class MyDouBean (
    val code : Int,
    val data : DouData?,
    val msg : String
)
