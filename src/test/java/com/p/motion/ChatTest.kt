/*
 * Robolectric tests of the support chat, reached from the home screen's tab at index 3 through its
 * support icon. chat() registers a fresh member and opens the chat activity that the tap starts.
 * rows() lays out the message list and reads its visible texts. The tests wait on those texts,
 * because each message sent is answered by the backend with a reply that quotes it. Together they
 * cover the greeting, the send button's enabled state, the muted mode, and sending an image picked
 * from the add panel.
 */
package com.p.motion

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.AppRunner.waitFor
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.common.ImageSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /** Registers [phone], goes to the home shell's Me tab and taps its support icon. */
    private fun chat(phone: String): Activity {
        register(phone, "secret1").next()
        val home = AppRunner.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        home.tab(3)
        home.click(R.id.iv_cs)
        // The intent recorded by next() is not run on its own, so the chat activity is built from
        // it here.
        return AppRunner.start(home.next()!!)
    }

    /** The texts of the chat rows, laid out as on a phone. */
    private fun Activity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_chat_list)
        // A measure with both specs unspecified, then a fixed layout 1080 wide and 5000 tall,
        // gives the list a size, so it binds views for the rows loaded so far before their texts
        // are read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return AppRunner.visibleTexts(list)
    }

    @Test
    fun supportChatGreetsSendsATextAndShowsTheReply() {
        val chat = chat("13900000201")
        // A new chat starts with exactly one row, the greeting from the string resource.
        assertTrue(waitFor { chat.rows() == listOf(chat.getString(R.string.common_message_2)) })
        val send = chat.findViewById<Button>(R.id.btn_send)
        // Send is disabled while the input is empty, enabled once text is typed, and disabled
        // again right after the tap.
        assertFalse(send.isEnabled)
        chat.type(R.id.et_content, "训练记录不见了")
        assertTrue(send.isEnabled)
        chat.click(R.id.btn_send)
        assertFalse(send.isEnabled)
        // The backend's answer quotes the text it got.
        assertTrue(waitFor { chat.rows().lastOrNull() == "您好，已收到您的消息“训练记录不见了”，客服会尽快为您解答。" })
        assertTrue(chat.rows().contains("训练记录不见了"))
        // Position 1 is the member's own message, since position 0 holds the greeting; its
        // progress view must be hidden once the reply has arrived.
        val mine = chat.findViewById<RecyclerView>(R.id.rv_chat_list).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.INVISIBLE, mine.findViewById<View>(R.id.chat_item_progress).visibility)
        // Muted, a typed text is not sent.
        val rows = chat.rows()
        chat.click(R.id.tv_estoppel)
        chat.type(R.id.et_content, "还在吗")
        chat.click(R.id.btn_send)
        // assertFalse of waitFor runs the looper for the full wait and passes only if the rows
        // never changed.
        assertFalse(waitFor { chat.rows() != rows })
    }

    @Test
    fun addPanelOpensThePickerAndAPickedImageIsSent() {
        val chat = chat("13900000202")
        val panel = chat.findViewById<View>(R.id.bottom_layout)
        chat.click(R.id.ivAdd)
        assertEquals(View.VISIBLE, panel.visibility)
        chat.click(R.id.rlPhoto)
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ImageSelectActivity::class.java.name, pick.intent.component!!.className)
        // Answers the picker with a list of one path under the "images" key. The panel then
        // closes, and the path is sent as a message, as the quoted reply shows.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("images", arrayListOf("/sdcard/a.jpg")))
        assertEquals(View.GONE, panel.visibility)
        assertTrue(waitFor { chat.rows().lastOrNull() == "您好，已收到您的消息“/sdcard/a.jpg”，客服会尽快为您解答。" })
    }
}
