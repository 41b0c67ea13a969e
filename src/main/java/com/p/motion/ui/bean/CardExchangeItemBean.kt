/*
 * Holds one card exchange entry's type, number and use time, fixed at construction.
 */
package com.p.motion.ui.bean

class CardExchangeItemBean(type: Int, num: String, useTime: String) {
    val type: Int

    val num: String

    val useTime: String


    init {
        this.type = type
        this.num = num
        this.useTime = useTime
    }
}
