/*
 * Handler called with the view and event on each floating window drag; it ignores both.
 */
package com.p.motion.ui.activity.home

import android.view.MotionEvent
import android.view.View

object DragCallback : (View, MotionEvent) -> Unit {
    override fun invoke(view: View, motionEvent: MotionEvent) {

    }
}
