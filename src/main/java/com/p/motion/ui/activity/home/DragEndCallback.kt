/*
 * Handler called with the view when a floating window drag ends; it ignores it.
 */
package com.p.motion.ui.activity.home

import android.view.View

object DragEndCallback : (View) -> Unit {
    override fun invoke(view: View) {
    }
}
