/*
 * Finds web links in plain text, makes each one a coloured, underlined clickable span and puts the
 * result on a TextView. apply runs the shared pattern once to see whether there is any match, then
 * resets it and walks every match. containsLink uses the same pattern as a yes/no check. A tap
 * goes through openLink, which fires an ACTION_VIEW intent.
 */
package com.p.motion.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import java.util.regex.Pattern

object LinkifyUtils {
    private val LINK_PATTERN: Pattern = Pattern.compile(
        "(https?://[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+)|" +
                "(www\\.[\\w\\-]+\\.[a-zA-Z]{2,}(?:/[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]*)?)|" +
                "([a-zA-Z0-9][\\w\\-]*\\.(?:com|cn|net|org|io|xyz|top|vip|info|cc|me|app|dev|shop|club|live)(?:/[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]*)?)",
        Pattern.CASE_INSENSITIVE
    )

    fun apply(textView: TextView, rawText: CharSequence?, @ColorInt linkColor: Int = 0xFF6866F7.toInt()) {
        if (rawText.isNullOrEmpty()) {
            textView.text = rawText
            return
        }

        val content = rawText.toString()
        val matcher = LINK_PATTERN.matcher(content)

        // With no match, the text is shown as plain text and any earlier movement method is
        // cleared, so a reused TextView stops handling link taps.
        if (!matcher.find()) {
            // 没链接：直接显示纯文本
            textView.text = content
            textView.movementMethod = null
            return
        }

        val spannable = SpannableString(content)
        // The find above consumed the first match. Without reset, the first link would get no
        // span.
        matcher.reset()

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val matched = content.substring(start, end)
            val url = if (matched.startsWith("http://", ignoreCase = true) || matched.startsWith("https://", ignoreCase = true)) {
                matched
            } else {
                "https://$matched"
            }

            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openLink(widget.context, url)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = linkColor
                    ds.isUnderlineText = true
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        textView.text = spannable
        // LinkMovementMethod sends taps to ClickableSpan.onClick. The transparent highlight hides
        // the tap background.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    private fun openLink(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // viewer.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.e("打开链接失败：${url}, ${e.message}")
        }
    }

    fun containsLink(text: CharSequence?): Boolean {
        if (text.isNullOrEmpty()) return false
        return LINK_PATTERN.matcher(text.toString()).find()
    }
}
