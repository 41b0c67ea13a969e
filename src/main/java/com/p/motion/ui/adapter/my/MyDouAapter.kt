/*
 * Shows rows of MyDouItemBean with an avatar, name, autograph and value text; each holder inflates
 * my_dou_item and binds the item at its position.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.MyDouItemBean

/**
 *    desc   : 我的豆
 */
class MyDouAapter(context: Context) : AppAdapter<MyDouItemBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.my_dou_item) {
        private val imageView by lazy { findViewById<ImageView>(R.id.iv_avatar) }
        private val nameView by lazy { findViewById<TextView>(R.id.tv_name) }
        private val autographView by lazy { findViewById<TextView>(R.id.tv_autograph) }
        private val beanView by lazy { findViewById<TextView>(R.id.tv_bean) }

        override fun onBindView(position: Int) {
            val bean = getItem(position)
            // The avatar is loaded through the app's GlideApp entry point; the !! assertions here
            // and below throw if any view lookup returns null, rather than skipping that view.
            GlideApp.with(context)
                .load(bean.imageId)
                .into(imageView!!)
            nameView!!.text = bean.name
            autographView!!.text = bean.autograph
            beanView!!.text = bean.value
        }
    }
}
