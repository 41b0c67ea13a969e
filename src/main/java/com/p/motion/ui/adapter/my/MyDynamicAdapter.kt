/*
 * Shows a list of image path strings, one ShapeableImageView per row, and loads each path with
 * Glide after trimming it.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.utils.LogUtil

class MyDynamicAdapter(context: Context) : AppAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.my_dynamic_item) {
        private val imageView by lazy { findViewById<ShapeableImageView>(R.id.iv_view) }
        override fun onBindView(position: Int) {
            var bean = getItem(position)
            // 去掉末尾多余的 "]"
            if (bean.endsWith("]")) {
                // Only one trailing bracket is dropped, e.g. "a.jpg]]" becomes "a.jpg]".
                bean = bean.substring(0, bean.length - 1)
            }
            LogUtil.e("要加载的图片路径：$bean")
            // Every space in the path is removed before loading, so "a b.jpg" loads as "ab.jpg",
            // while the logged path above still shows the spaces.
            Glide.with(context)
                .load(bean.replace(" ", ""))
                .into(imageView!!)
        }
    }
}
