/*
 * Registers the singleton handlers of this package on the library's floating window callback
 * builder, so every window event goes to one of those objects.
 */
package com.p.motion.ui.activity.home

import com.lzf.easyfloat.interfaces.FloatCallbacks

//悬浮窗事件监听
object FloatingWindowCallbacks : (FloatCallbacks.Builder) -> Unit {
    override fun invoke(registerCallback: FloatCallbacks.Builder) {
        // None of the handler objects holds fields, so the same instances can serve any number of
        // windows.
        registerCallback.apply {
            // 创建结果
            createResult(CreateResultCallback)
            // 显示悬浮窗
            show(ShowCallback)
            //隐藏
            hide(HideCallback)
            // 销毁悬浮窗
            dismiss(DismissCallback)
            // 触摸事件
            touchEvent(TouchEventCallback)
            // 拖拽事件
            drag(DragCallback)
            // 拖拽结束
            dragEnd(DragEndCallback)
        }
    }
}
