/*
 * Builds a non-cancellable wait dialog with no background dim and an optional message line.
 */
package com.p.motion.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes

import com.hjq.base.BaseDialog
import com.p.motion.R

/**
 *    Description：等待对话框
 */
class WaitDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        /**
         * Resolved on first use, after init has set the content view.
         */
        private val messageView: TextView? by lazy {
            findViewById(R.id.tv_wait_message)
        }

        init {
            setContentView(R.layout.wait_dialog)
            setAnimStyle(android.R.style.Animation_Toast)
            setBackgroundDimEnabled(false)
            setCancelable(false)
        }

        fun setMessage(@StringRes id: Int): Builder {
            setMessage(getString(id))
            return this
        }

        /**
         * Null hides the message view; an empty string keeps it visible but blank.
         */
        fun setMessage(text: CharSequence?): Builder {
            messageView?.text = text
            messageView?.visibility = if (text == null) View.GONE else View.VISIBLE
            return this
        }
    }
}
