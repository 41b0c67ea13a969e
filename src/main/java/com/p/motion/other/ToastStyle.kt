/*
 * Customizes the library's black toast style with a rounded, fixed-colour background, and with
 * text size and padding read from dimension resources of the given context.
 */
package com.p.motion.other

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.hjq.toast.style.BlackToastStyle
import com.p.motion.R

class ToastStyle: BlackToastStyle() {

    override fun getBackgroundDrawable(context: Context): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(-0x78000000)
        // getDimension returns pixels for the current display, so the corner radius scales with
        // screen density.
        drawable.cornerRadius = context.resources.getDimension(R.dimen.button_circle_size)
        return drawable
    }

    override fun getTextSize(context: Context): Float {
        return context.resources.getDimension(com.chad.library.R.dimen.sp_14)
    }

    override fun getHorizontalPadding(context: Context): Int {
        // toInt truncates the pixel value toward zero.
        return context.resources.getDimension(com.hjq.base.R.dimen.sp_24).toInt()
    }

    override fun getVerticalPadding(context: Context): Int {
        return context.resources.getDimension(com.hjq.base.R.dimen.sp_16).toInt()
    }
}
