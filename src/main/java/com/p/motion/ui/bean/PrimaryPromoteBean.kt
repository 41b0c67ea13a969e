/*
 * Holds one promote entry's id, image, title, content, exercise text and integer type, level and
 * VIP codes; all are read-only after construction.
 */
package com.p.motion.ui.bean

class PrimaryPromoteBean(id: Int, imagePath: String, title: String,
                         content: String, exercise: String, typeId: Int, level: Int, isVip: Int){
    val id: Int
    val imagePath: String
    val title: String
    val content: String
    val exercise: String
    val typeId: Int
    val level: Int
    /**
     * An Int code rather than a Boolean.
     */
    val isVip: Int

    init {
        this.id = id
        this.imagePath = imagePath
        this.title = title
        this.content = content
        this.exercise = exercise
        this.typeId = typeId
        this.level = level
        this.isVip = isVip
    }
}
