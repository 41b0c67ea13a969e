/*
 * News category tabs built on TabAdapter. A tap moves the highlight only if onTabSelected returns
 * true, so with no listener set a tap never changes the selection.
 */
package com.p.motion.ui.adapter.dynamic

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R

/**
 * 文章分类标签：点击交给 OnTabListener，返回 true 才改选中项
 */
class NewsTabAdapter(context: Context) : TabAdapter(context, R.layout.tab_news_item_design) {

    private var listener: OnTabListener? = null

    /**
     * Writing this redraws every tab and skips the listener.
     */
    var selectedPosition: Int
        get() = selected
        set(value) {
            selected = value
        }

    fun setOnTabListener(listener: OnTabListener?) {
        this.listener = listener
    }

    override fun onTab(recyclerView: RecyclerView, position: Int) = listener?.onTabSelected(recyclerView, position) == true

    interface OnTabListener {
        fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean
    }
}
