/*
 * Binds one invitation entry inside a date group of InvitaionRecordAapter: the avatar is loaded
 * from imagePath through Glide, and the name, autograph and value are set as text.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.InvitaionRecordItemBean

class InvitaionRecordItemAapter(context: Context) : AppAdapter<InvitaionRecordItemBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.invitation_record_item_item) {
        /**
         * Views are found on the first bind and cached for the holder's lifetime, so recycled
         * holders skip repeated lookups.
         */
        private val imageView by lazy { findViewById<ImageView>(R.id.iv_avatar) }
        private val nameView by lazy { findViewById<TextView>(R.id.tv_name) }
        private val autographView by lazy { findViewById<TextView>(R.id.tv_autograph) }
        private val beanView by lazy { findViewById<TextView>(R.id.tv_bean) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            // Glide loads the image asynchronously into the same ImageView, so a recycled row's
            // earlier request is replaced by the one for the current item.
            GlideApp.with(context).load(item.imagePath).into(imageView!!)
            nameView!!.text = item.name
            autographView!!.text = item.autograph
            beanView!!.text = item.value
        }
    }
}
