/*
 * Builds a message dialog with a title, text, a confirm button and an optional cancel button.
 * Either button dismisses the dialog and then reports to OnListener, passing the dialog saved when
 * create ran.
 */
package com.p.motion.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.p.motion.R

/**
 *    Description：消息对话框（标题、内容、确定和取消，取消文字为空时不显示）
 */
class MessageDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val titleView: TextView by lazy { findViewById(R.id.tv_ui_title) }
        private val messageView: TextView by lazy { findViewById(R.id.tv_message_message) }
        private val confirmView: TextView by lazy { findViewById(R.id.tv_ui_confirm) }
        private val cancelView: TextView by lazy { findViewById(R.id.tv_ui_cancel) }
        private var listener: OnListener? = null
        private var dialog: BaseDialog? = null

        init {
            setContentView(R.layout.message_dialog)
            confirmView.setOnClickListener {
                dismiss()
                // This needs create to have run through this builder, since dialog!! throws while
                // dialog is still null.
                listener?.onConfirm(dialog!!)
            }
            cancelView.setOnClickListener {
                dismiss()
                listener?.onCancel(dialog!!)
            }
        }

        override fun create(): BaseDialog {
            // The dialog is kept so the click handlers can pass it to the listener.
            dialog = super.create()
            return dialog!!
        }

        fun setTitle(@StringRes id: Int): Builder {
            titleView.setText(id)
            return this
        }

        fun setMessage(text: CharSequence): Builder {
            messageView.text = text
            return this
        }

        fun setConfirm(@StringRes id: Int): Builder {
            confirmView.setText(id)
            return this
        }

        fun setCancel(text: CharSequence?): Builder {
            cancelView.text = text
            // A null or empty text hides the button, and any other text shows it again, so
            // setCancel can undo an earlier hide.
            cancelView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }
    }

    interface OnListener {

        fun onConfirm(dialog: BaseDialog)

        /**
         * The default does nothing, so listeners only have to implement onConfirm.
         */
        fun onCancel(dialog: BaseDialog) {}
    }
}
