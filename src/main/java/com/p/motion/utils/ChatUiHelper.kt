package com.p.motion.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * 聊天界面底部：输入框、发送按钮，以及键盘与底部添加面板的轮流显示
 */
class ChatUiHelper private constructor(private val activity: Activity) {

    private lateinit var contentLayout: LinearLayout
    private lateinit var sendButton: Button
    private lateinit var editText: EditText
    private var bottomLayout: RelativeLayout? = null

    companion object {
        fun with(activity: Activity) = ChatUiHelper(activity)
    }

    /** The list and input bar; its height is held while the bottom panel gives way to the keyboard. */
    fun bindContentLayout(layout: LinearLayout) = apply { contentLayout = layout }

    /** Enabled only while the input holds text (bind it before the edit text). */
    fun bindToSendButton(button: Button) = apply { sendButton = button }

    fun bindEditText(editText: EditText) = apply {
        this.editText = editText
        sendButton.isEnabled = editText.text.isNotEmpty()
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                sendButton.isEnabled = !s.isNullOrEmpty()
            }
        })
        // A tap on the input closes the bottom panel so the keyboard takes its place.
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && bottomLayout?.visibility == View.VISIBLE) {
                val params = contentLayout.layoutParams as LinearLayout.LayoutParams
                params.height = contentLayout.height
                params.weight = 0f
                bottomLayout?.visibility = View.GONE
                editText.postDelayed({
                    params.height = 0
                    params.weight = 1f
                    contentLayout.requestLayout()
                }, 200)
            }
            false
        }
    }

    fun bindBottomLayout(layout: RelativeLayout) = apply { bottomLayout = layout }

    /** Once the add panel shows, the keyboard closes. */
    fun bindAddLayout(layout: LinearLayout) = apply {
        layout.viewTreeObserver.addOnGlobalLayoutListener { if (layout.isShown) hideKeyboard() }
    }

    /** Closes the keyboard and the bottom panel. */
    fun hideSoftInput() {
        hideKeyboard()
        bottomLayout?.visibility = View.GONE
    }

    private fun hideKeyboard() {
        activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
