/*
 * Handler for the floating window's creation result; it ignores the flag, message and view.
 */
package com.p.motion.ui.activity.home

import android.view.View

//创建结果
object CreateResultCallback : (Boolean, String?, View?) -> Unit {
    override fun invoke(isCreated: Boolean, message: String?, view: View?) {
    }
}
