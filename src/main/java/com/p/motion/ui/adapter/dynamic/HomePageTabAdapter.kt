package com.p.motion.ui.adapter.dynamic

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.p.motion.R
import com.p.motion.app.AppAdapter

/**
 * 个人主页的标签栏：点中一项时问 OnTabListener，它答应才切换选中项
 */
class HomePageTabAdapter(context: Context) : AppAdapter<String>(context), BaseAdapter.OnItemClickListener {

    private var selectedPosition = 0
    private var listener: OnTabListener? = null

    init {
        setOnItemClickListener(this)
    }

    fun addItem(item: String) {
        addData(listOf(item))
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setOnTabListener(listener: OnTabListener?) {
        this.listener = listener
    }

    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
        if (listener?.onTabSelected(recyclerView, position) == true) {
            setSelectedPosition(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.tab_home_page_item_design) {
        override fun onBindView(position: Int) {
            val titleView = findViewById<TextView>(R.id.tv_tab_design_title)
            titleView.text = getItem(position)
            titleView.setTextColor(getResources().getColor(if (position == selectedPosition) R.color.common_color_8f86ff else R.color.common_text_color))
            findViewById<View>(R.id.v_tab_design_line).visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        }
    }

    interface OnTabListener {
        fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean
    }
}
