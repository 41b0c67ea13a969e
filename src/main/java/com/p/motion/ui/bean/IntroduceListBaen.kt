/*
 * One introduce list entry: id, image path, type code and an optional URL.
 */
package com.p.motion.ui.bean

class IntroduceListBaen constructor(id: Int, imagePath: String,type: Int,url: String?){
    val id:Int
    val imagePath: String
    val type:Int
    val url: String?

    init {
        this.id = id
        this.imagePath = imagePath
        this.type = type
        this.url = url
    }
}
