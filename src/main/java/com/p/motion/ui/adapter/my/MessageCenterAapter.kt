/*
 * Binds message-center rows: each holder comes from the message_center_item layout and looks up
 * its four views lazily on first use. On bind, it fills them from the item at that position. The
 * icon is chosen from the item's type code, and the unread dot shows only for unread items.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.MessageCenterBean

/**
 *    desc   : 消息中心适配器
 */
class MessageCenterAapter(context: Context) : AppAdapter<MessageCenterBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.message_center_item) {
        /**
         * Lazy lookups run once per holder and are then cached, so later binds reuse the same
         * views.
         */
        private val imageView by lazy {
            findViewById<ImageView>(R.id.iv_notification)
        }
        private val dateView by lazy {
            findViewById<TextView>(R.id.tv_date)
        }
        private val notificationView by lazy {
            findViewById<TextView>(R.id.tv_notification)
        }
        private val unreadDotView by lazy {
            findViewById<View>(R.id.v_unread_dot)
        }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // Types 2 to 6 each map to their own icon; any other value falls back to the system
            // icon, e.g. type 1 or 7 shows icon_msg_system.
            imageView?.setImageResource(getIconByType(item.type))
            dateView?.text = item.date
            notificationView?.text = item.content
            // Only isRead equal to 0 counts as unread; any other value, such as 1, sets the dot to
            // GONE so it takes no space in the row.
            unreadDotView?.visibility = if (item.isRead == 0) View.VISIBLE else View.GONE
        }

        private fun getIconByType(type: Int): Int {
            return when (type) {
                2 -> R.drawable.icon_msg_vip_buy
                3 -> R.drawable.icon_msg_cdk
                4 -> R.drawable.icon_msg_vip_expire
                5 -> R.drawable.icon_msg_reply_forum
                6 -> R.drawable.icon_msg_reply_me
                else -> R.drawable.icon_msg_system
            }
        }
    }

}
