/*
 * Handler called with the view and each touch event on the floating window; it ignores both.
 */
package com.p.motion.ui.activity.home

import android.view.MotionEvent
import android.view.View

//触摸
object TouchEventCallback : (View, MotionEvent) -> Unit {
    override fun invoke(view: View, motionEvent: MotionEvent) {

    }
}
