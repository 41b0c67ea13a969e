/*
 * Shows the safe_dialog layout as a centred popup and sends a tap on either of its two buttons to
 * one listener, which tells them apart by the view it is given.
 */
package com.p.motion.ui.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.p.motion.R

/**
 * 首次启动的隐私与用户协议弹窗：btn_cancel 为同意，btn_exit 为不同意
 */
class YinSiPopup(context: Context) : CenterPopupView(context) {

    /**
     * Null until setListener runs, so a tap before then does nothing.
     */
    private var listener: ((View) -> Unit)? = null

    fun setListener(listener: (View) -> Unit) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.safe_dialog

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.btn_cancel).setOnClickListener { listener?.invoke(it) }
        findViewById<View>(R.id.btn_exit).setOnClickListener { listener?.invoke(it) }
    }
}
