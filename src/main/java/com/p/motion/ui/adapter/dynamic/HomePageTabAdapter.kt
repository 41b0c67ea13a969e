/*
 * Tab strip whose taps change the selection only when OnTabListener returns true. With no listener
 * set, onTab answers false and taps select nothing.
 */
package com.p.motion.ui.adapter.dynamic

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R

/**
 * 个人主页的标签栏：点中一项时问 OnTabListener，它答应才切换选中项
 */
class HomePageTabAdapter(context: Context) : TabAdapter(context, R.layout.tab_home_page_item_design) {

    private var listener: OnTabListener? = null

    /**
     * Sets the highlight directly, without asking the listener, and redraws all tabs.
     */
    fun setSelectedPosition(position: Int) {
        selected = position
    }

    fun setOnTabListener(listener: OnTabListener?) {
        this.listener = listener
    }

    override fun onTab(recyclerView: RecyclerView, position: Int) = listener?.onTabSelected(recyclerView, position) == true

    interface OnTabListener {
        fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean
    }
}
