/*
 * An option entry with an integer image id and name, autograph and value strings, set once.
 */
package com.p.motion.ui.bean

/**
 * 我的抖币的选项
 */

class MyDouItemBean constructor(imageId:Int,name: String,autograph: String,value: String){

    val imageId:Int
    val name: String
    val autograph: String
    val value: String

    init {
        this.imageId = imageId
        this.name = name
        this.autograph = autograph
        this.value = value
    }
}
