/*
 * Holds one invitation record's image path, name, autograph and value, all as immutable strings.
 */
package com.p.motion.ui.bean

/**
 * 邀请记录
 */

class InvitaionRecordItemBean constructor(imagePath: String,name: String,autograph: String,value: String){

    val imagePath: String
    val name: String
    val autograph: String
    val value: String

    init {
        this.imagePath = imagePath
        this.name = name
        this.autograph = autograph
        this.value = value
    }
}
