/*
 * On every touch event, asks the parent not to intercept while the text can still scroll up or
 * down, so a surrounding ScrollView lets the field scroll its own lines. Once the text cannot
 * scroll either way, the parent may take the drag again.
 */
package com.p.motion.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * 放在 ScrollView 里的多行输入框：文字还能滚动时，拖动由输入框自己处理
 */
class EditTextWithScrollView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1))
        return super.onTouchEvent(event)
    }
}
