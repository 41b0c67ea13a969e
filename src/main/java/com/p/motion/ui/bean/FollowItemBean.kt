/*
 * Describes a followed item by id and type code, with a name and an optional image and
 * explanation.
 */
package com.p.motion.ui.bean

class FollowItemBean constructor(id: Int, type: Int,imagePath: String?,name: String,explain: String?){
    val id:Int
    val type: Int
    val imagePath: String?
    val name: String
    val explain: String?

    init {
        this.id = id
        this.type = type
        this.imagePath = imagePath
        this.name = name
        this.explain = explain
    }
}
