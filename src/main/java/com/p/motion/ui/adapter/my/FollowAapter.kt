/*
 * Shows a list of FollowItemBean rows, each with an avatar loaded through Glide, a name, an
 * explanation and a button whose label depends on the item's type. Clicking the button passes the
 * item id, a 0 or 1 flag and the button itself to AppUtils.followMember.
 */
package com.p.motion.ui.adapter.my

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.FollowItemBean
import com.p.motion.utils.AppUtils

class FollowAapter(context: Context) : AppAdapter<FollowItemBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.follow_item) {
        /**
         * Each view is looked up once per holder, on first use, and reused on later binds.
         */
        private val imageView by lazy { findViewById<ImageView>(R.id.iv_avatar) }

        private val nameView by lazy { findViewById<TextView>(R.id.tv_name) }

        private val explainView by lazy { findViewById<TextView>(R.id.tv_explain) }

        private val followView by lazy { findViewById<AppCompatButton>(R.id.btn_cancel_follow) }

        @SuppressLint("CheckResult")
        override fun onBindView(position: Int) {
            val item = getItem(position)
            GlideApp.with(context).load(item.imagePath).into(imageView!!)
            // Type 0 gives me_text_30 and any other type gives me_text_1.
            val followText = getString(if (item.type == 0) R.string.me_text_30 else R.string.me_text_1)
            followView!!.text = followText
            nameView!!.text = item.name
            explainView!!.text = item.explain

            followView?.setOnClickListener {
                // The flag comes from the label shown at click time, not from item.type:
                // me_text_30 gives 0 and any other label gives 1, so a type 0 row that still shows
                // its bound label sends 0.
                val follow = if (followView!!.text.toString() != getString(R.string.me_text_30)) 1 else 0
                AppUtils.followMember(context, item.id, follow, followView!!)
            }
        }
    }
}
