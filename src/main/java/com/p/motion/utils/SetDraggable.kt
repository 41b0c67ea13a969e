/*
 * Lets a finger drag a view while keeping it inside the screen's pixel bounds. with must run first
 * to record the display width and height. onto then installs a touch listener that tracks raw
 * screen coordinates and moves the view by the finger's step through layout. The listener consumes
 * an event only once the finger has moved more than 3 pixels from the press on either axis, so a
 * short tap passes on to the view's own handling.
 */
package com.p.motion.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener

/**
 * 设置控件可移动
 */
class SetDraggable {
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    fun with(context: Context): SetDraggable {
        val dm: DisplayMetrics = context.getResources().getDisplayMetrics()
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        return this
    }

    fun onto(target: View) {
        target.setOnTouchListener(object : OnTouchListener {
            // Position at the last handled event. Deltas are measured from here, so each MOVE
            // shifts the view only by the step since the previous one.
            var lastY: Int = 0
            var lastX: Int = 0

            // Press position, used only for the tap-or-drag test in the return value.
            var firstX: Int = 0
            var firstY: Int = 0

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.getRawX().toInt()
                        lastY = event.getRawY().toInt()
                        firstX = lastX
                        firstY = lastY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.getRawX().toInt() - lastX
                        val dy = event.getRawY().toInt() - lastY
                        var l = v.getLeft() + dx
                        var b = v.getBottom() + dy
                        var r = v.getRight() + dx
                        var t = v.getTop() + dy
                        // Each clamp also moves the opposite edge, so the size is kept. For
                        // example, a width of 100 dragged to l = -20 becomes l = 0, r = 100.
                        if (l < 0) {
                            l = 0
                            r = l + v.getWidth()
                        }

                        if (r > screenWidth) {
                            r = screenWidth
                            l = r - v.getWidth()
                        }

                        if (t < 0) {
                            t = 0
                            b = t + v.getHeight()
                        }

                        if (b > screenHeight) {
                            b = screenHeight
                            t = b - v.getHeight()
                        }

                        v.layout(l, t, r, b)
                        lastX = event.getRawX().toInt()
                        lastY = event.getRawY().toInt()
                    }

                    MotionEvent.ACTION_UP -> {}
                }

                // For example, a press at x=100 that is now at 102 gives 2, which is not over 3,
                // so false is returned. At 105 it returns true.
                return (Math.abs(firstX - lastX) > 3) || (Math.abs(firstY - lastY) > 3)
            }
        })
    }
}
