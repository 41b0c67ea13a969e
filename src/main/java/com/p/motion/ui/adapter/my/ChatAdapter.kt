/*
 * Binds a list of chat Message items to BaseQuickAdapter rows, picking one of four layouts from
 * the message type and from whether senderId equals "right". For each row, convert first fills the
 * content, which is text or an image plus an optional nickname and a round avatar loaded with
 * Glide. It then shows or hides the progress and failure views from the send status, and finally
 * calls setOnClick. The view type chosen in the init block decides which layout a holder inflates,
 * so the view ids looked up in setContent and setStatus are expected in every registered layout.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.p.motion.R
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.activity.common.ImagePreviewActivity
import com.p.motion.ui.adapter.my.bean.AudioMsgBody
import com.p.motion.ui.adapter.my.bean.FileMsgBody
import com.p.motion.ui.adapter.my.bean.ImageMsgBody
import com.p.motion.ui.adapter.my.bean.Message
import com.p.motion.ui.adapter.my.bean.MsgSendStatus
import com.p.motion.ui.adapter.my.bean.MsgType
import com.p.motion.ui.adapter.my.bean.TextMsgBody
import com.p.motion.ui.adapter.my.bean.VideoMsgBody
import com.p.motion.utils.LogUtil
import java.io.File

class ChatAdapter(
    val context: Context,
    data: List<Message>,
) : BaseQuickAdapter<Message, BaseViewHolder>(data) {

    init {
        multiTypeDelegate = object : MultiTypeDelegate<Message>() {
            override fun getItemType(entity: Message): Int {
                // The literal "right" selects the send layouts, and any other senderId, including
                // null, selects the receive layouts; for example, a TEXT message with senderId
                // "right" maps to TYPE_SEND_TEXT (1) and so to item_text_send.
                val self = "right" == (entity.senderId)
                if (MsgType.TEXT == entity.msgType) {
                    return if (self) TYPE_SEND_TEXT else TYPE_RECEIVE_TEXT
                } else if (MsgType.IMAGE == entity.msgType) {
                    return if (self) TYPE_SEND_IMAGE else TYPE_RECEIVE_IMAGE
                }
                // Messages of any other type map to 0, and no layout is registered for 0 below.
                return 0
            }
        }
        // Each registration ties a type id to a layout resource; for example, TYPE_RECEIVE_IMAGE
        // (4) inflates item_image_receive.
        multiTypeDelegate.registerItemType(TYPE_SEND_TEXT, SEND_TEXT)
            .registerItemType(TYPE_RECEIVE_TEXT, RECEIVE_TEXT)
            .registerItemType(TYPE_SEND_IMAGE, SEND_IMAGE)
            .registerItemType(TYPE_RECEIVE_IMAGE, RECEIVE_IMAGE)
    }

    /**
     * Binding runs in a fixed order: content first, then the status indicators, then click
     * handling.
     */
    override fun convert(holder: BaseViewHolder, item: Message) {
        setContent(holder, item)
        setStatus(holder, item)
        setOnClick(holder, item)
    }

    /**
     * 设置单击事件
     *
     * @param helper helper
     * @param item   item
     */
    private fun setOnClick(helper: BaseViewHolder, item: Message) {
        val isAudio: Boolean = item.body is AudioMsgBody
    }

    /**
     * 设置状态
     *
     * @param helper helper
     * @param item   item
     */
    private fun setStatus(helper: BaseViewHolder, item: Message) {
        val body = item.body
        // For text, audio, video and file bodies, progress is visible only while SENDING and the
        // failure view only when FAILED; received messages skip this block and keep the visibility
        // their layout or an earlier bind left.
        if (body is TextMsgBody || body is AudioMsgBody || body is VideoMsgBody || body is FileMsgBody) {
            val status = item.sentStatus
            if ("right" == (item.senderId)) {
                if (status == MsgSendStatus.SENDING) {
                    helper.setVisible(R.id.chat_item_progress, true)
                        .setVisible(R.id.chat_item_fail, false)
                } else if (status == MsgSendStatus.FAILED) {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, true)
                } else if (status == MsgSendStatus.SENT) {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false)
                }
            }
        } else if (body is ImageMsgBody) {
            if ("right" == (item.senderId)) {
                val status = item.sentStatus
                // For images, SENDING hides the progress view too, so only FAILED shows an
                // indicator.
                if (status == MsgSendStatus.SENDING) {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false)
                } else if (status == MsgSendStatus.FAILED) {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, true)
                } else if (status == MsgSendStatus.SENT) {
                    helper.setVisible(R.id.chat_item_progress, false)
                        .setVisible(R.id.chat_item_fail, false)
                }
            }
        }
    }

    /**
     * 设置内容
     *
     * @param helper helper
     * @param item   item
     */
    private fun setContent(helper: BaseViewHolder, item: Message) {
        // The nickname view is looked up once and shared by both branches below.
        val tv_nickname = helper.getView<TextView>(R.id.tv_nickname)
        if (item.msgType == MsgType.TEXT) {
            // The cast assumes a TEXT message always carries a TextMsgBody; any other body throws
            // ClassCastException here.
            val body = (item.body as TextMsgBody)
            helper.setText(R.id.chat_item_content_text, body.message)
            val avatar = body.avatar
            // Only type 1 shows the nickname, and every other value sets GONE explicitly so a
            // recycled row does not keep an earlier nickname.
            if (body.type == 1) {
                tv_nickname.text=body.nickname
                tv_nickname.visibility= View.VISIBLE
            }else{
                tv_nickname.visibility= View.GONE
            }
            upudateHeader(avatar, helper)
        } else if (item.msgType == MsgType.IMAGE) {
            val iv_pic = helper.getView<ImageView>(R.id.bivPic)
            val body = (item.body as ImageMsgBody)
            val avatar = body.avatar
            if (body.type == 1) {
                tv_nickname.text=body.nickname
                tv_nickname.visibility= View.VISIBLE
            }else{
                tv_nickname.visibility= View.GONE
            }
            upudateHeader(avatar, helper)
            // A local thumbnail wins only when thumbPath is non-empty and the file exists; for
            // example, an empty thumbPath, or one whose file is gone, falls back to thumbUrl.
            if (TextUtils.isEmpty(body.thumbPath)) {
                LogUtil.e("要加载的图片路径：${body.thumbUrl}")
                GlideApp.with(context).load(body.thumbUrl).into(iv_pic)
            } else {
                // The !! cannot fail here, because TextUtils.isEmpty returns true for null, so
                // this branch always sees a non-null path.
                val file = File(body.thumbPath!!)
                if (file.exists()) {
                    LogUtil.e("要加载的图片路径：${body.thumbPath}")
                    GlideApp.with(context).load(body.thumbPath).into(iv_pic)
                } else {
                    LogUtil.e("要加载的图片路径：${body.thumbUrl}")
                    GlideApp.with(context).load(body.thumbUrl).into(iv_pic)
                }
            }
            // The listener is replaced on every bind so it captures this row's body, and the
            // preview always opens thumbUrl even when the local file was displayed.
            iv_pic.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LogUtil.e("点击了聊天图片")
                    ImagePreviewActivity.start(context, body.thumbUrl!!)
                }
            })
        }
    }

    /**
     * 更新头部
     *
     * @param avatar avatar
     * @param holder holder
     */
    private fun upudateHeader(avatar: String?, holder: BaseViewHolder) {
        // A null avatar returns before any Glide request, leaving whatever image the header view
        // already holds.
        if (avatar == null) return
        // CenterCrop first fills the view's bounds, then CircleCrop clips that result to a circle.
        val transform = MultiTransformation(
            CenterCrop(),
            CircleCrop()
        )
        val requestBuilder = GlideApp.with(context).load(avatar).transform(transform)
        val imageView = holder.getView<ImageView>(R.id.chat_item_header)
        requestBuilder.into(imageView)
    }

    companion object {
        private const val TYPE_SEND_TEXT = 1
        private const val TYPE_RECEIVE_TEXT = 2
        private const val TYPE_SEND_IMAGE = 3
        private const val TYPE_RECEIVE_IMAGE = 4
        private const val TYPE_SEND_VIDEO = 5
        private const val TYPE_RECEIVE_VIDEO = 6
        private const val TYPE_SEND_FILE = 7
        private const val TYPE_RECEIVE_FILE = 8
        private const val TYPE_SEND_AUDIO = 9
        private const val TYPE_RECEIVE_AUDIO = 10
        /**
         * These layout ids are paired with type ids 1 to 4 in the init block.
         */
        private val RECEIVE_IMAGE: Int = R.layout.item_image_receive
        private val RECEIVE_TEXT: Int = R.layout.item_text_receive
        private val SEND_IMAGE: Int = R.layout.item_image_send
        private val SEND_TEXT: Int = R.layout.item_text_send
    }
}
