package com.p.motion.ui.adapter.dynamic

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppAdapter

/**
 * 文章分类标签：每项一个标题，选中项标题高亮并显示下划线；点击交给 OnTabListener，返回 true 才改选中项
 */
class NewsTabAdapter(context: Context) : AppAdapter<String>(context) {

    private var listener: OnTabListener? = null

    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setOnItemClickListener { recyclerView, _, position ->
            if (listener?.onTabSelected(recyclerView, position) == true) selectedPosition = position
        }
    }

    fun addItem(item: String) {
        addData(listOf(item))
    }

    fun setOnTabListener(listener: OnTabListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.tab_news_item_design) {
        override fun onBindView(position: Int) {
            val selected = position == selectedPosition
            val titleView = findViewById<TextView>(R.id.tv_tab_design_title)
            titleView.text = getItem(position)
            titleView.setTextColor(getResources().getColor(if (selected) R.color.common_color_8f86ff else R.color.common_text_color))
            findViewById<View>(R.id.v_tab_design_line).visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    interface OnTabListener {
        fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean
    }
}
