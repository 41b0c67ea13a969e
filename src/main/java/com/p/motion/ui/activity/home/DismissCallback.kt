/*
 * Handler for the floating window's dismiss event; its body does nothing.
 */
package com.p.motion.ui.activity.home

//移除
object DismissCallback : () -> Unit {
    override fun invoke() {

    }
}
