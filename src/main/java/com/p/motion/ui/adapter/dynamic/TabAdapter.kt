/*
 * Base for tab strips whose items are titles, with the layout supplied by the subclass. The layout
 * must contain tv_tab_design_title and v_tab_design_line, because each bind colours the title and
 * shows the underline only for the selected index. Every tap goes through the subclass's onTab
 * answer first.
 */
package com.p.motion.ui.adapter.dynamic

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppAdapter

/**
 * 标签栏：每项一个标题，选中项标题高亮并显示下划线；点中一项时问 [onTab]，它答应才切换选中项
 */
abstract class TabAdapter(context: Context, @LayoutRes private val layoutId: Int) : AppAdapter<String>(context) {

    /**
     * Any write, even of the same value, triggers a full notifyDataSetChanged. A value outside the
     * items highlights none.
     */
    protected var selected = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        setOnItemClickListener { recyclerView, _, position ->
            if (onTab(recyclerView, position)) selected = position
        }
    }

    fun addItem(item: String) {
        addData(listOf(item))
    }

    protected abstract fun onTab(recyclerView: RecyclerView, position: Int): Boolean

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(layoutId) {
        override fun onBindView(position: Int) {
            val titleView = findViewById<TextView>(R.id.tv_tab_design_title)
            titleView.text = getItem(position)
            // The selected title uses common_color_8f86ff and every other title uses
            // common_text_color; the colour is set again on every bind so recycled views do not
            // keep an old highlight.
            titleView.setTextColor(getResources().getColor(if (position == selected) R.color.common_color_8f86ff else R.color.common_text_color))
            findViewById<View>(R.id.v_tab_design_line).visibility = if (position == selected) View.VISIBLE else View.INVISIBLE
        }
    }
}
