/*
 * Bottom navigation items as (title string resource, icon drawable resource) pairs. The item at
 * selectedPosition is drawn in the selected state, which the icon selectors can react to.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter

/**
 * 首页底部导航：每项是（标题字符串，图标选择器），选中项的视图处于 selected 状态
 */
class NavigationAdapter(context: Context) : AppAdapter<Pair<Int, Int>>(context) {

    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.home_navigation_item) {
        override fun onBindView(position: Int) {
            findViewById<TextView>(R.id.tv_home_navigation_title).setText(getItem(position).first)
            findViewById<ImageView>(R.id.iv_home_navigation_icon).setImageResource(getItem(position).second)
            // setSelected on the item view is passed down to its children, so the icon and title
            // can switch state too.
            itemView.isSelected = position == selectedPosition
        }
    }
}
