package com.p.motion.ui.activity.home

import android.view.View

//隐藏
object HideCallback : (View) -> Unit {
    /**
     * Hide handler registered in FloatingWindowCallbacks; the view is ignored.
     */
    override fun invoke(view: View) {

    }
}
