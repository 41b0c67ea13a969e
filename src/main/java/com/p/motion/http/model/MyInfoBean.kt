/*
 * Wraps a response as code and msg with a MyInfoData payload that, unlike MyDouBean's, is declared
 * non-null.
 */
package com.p.motion.http.model

data  class MyInfoBean (
    val code : Int,
    val data : MyInfoData,
    val msg : String
)
