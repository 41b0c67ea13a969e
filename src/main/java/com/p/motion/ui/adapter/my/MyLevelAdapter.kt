package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.MyLevelBean

/**
 *    desc   :  我的等级适配器
 */
class MyLevelAdapter(context: Context) : AppAdapter<MyLevelBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.my_level_item) {

        private val imageView by lazy { findViewById<ImageView>(R.id.iv_image) }
        private val contentView by lazy { findViewById<TextView>(R.id.tv_title) }
        override fun onBindView(position: Int) {
            val bean = getItem(position)
            // The icon is requested only when isShow is true; otherwise the image view is cleared,
            // so a recycled row keeps no earlier row's icon.
            if (bean.isShow) {
                GlideApp.with(context)
                    .load(bean.levelIcon)
                    .into(imageView!!)
            } else GlideApp.with(context).clear(imageView!!)
            // The title is set on every bind, whatever isShow is.
            contentView!!.text = bean.levelTitle
        }

    }
}
