/*
 * Handler for the floating window's show event; it ignores the view.
 */
package com.p.motion.ui.activity.home

import android.view.View

//显示
object ShowCallback : (View) -> Unit {
    override fun invoke(view: View) {

    }
}
