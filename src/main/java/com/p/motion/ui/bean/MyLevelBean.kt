/*
 * Level display data: a show flag, a title and an integer icon id, fixed at construction.
 */
package com.p.motion.ui.bean

class MyLevelBean constructor(isShow: Boolean, levelTitle: String, levelIcon: Int){
    val isShow: Boolean
    val levelTitle: String
    val levelIcon: Int

    init {
        this.isShow = isShow
        this.levelTitle = levelTitle
        this.levelIcon = levelIcon
    }
}
