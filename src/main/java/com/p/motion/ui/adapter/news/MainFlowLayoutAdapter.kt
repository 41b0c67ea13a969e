/*
 * Builds the tag views of a FlowLayout from a copied list of strings, with at most one tag marked
 * as checked. setCheckedPosition and setNewData each change state and then call notifyChange, so
 * the layout asks createView again for each position below getItemCount.
 */
package com.p.motion.ui.adapter.news

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.renj.flowlayout.FlowLayout
import com.renj.flowlayout.FlowLayoutAdapter

/**
 * 搜索历史标签：文字列表版的 PostingFlowLayoutAdapter
 */
class MainFlowLayoutAdapter : FlowLayoutAdapter() {
    private var dataList: MutableList<String>? = null
    /**
     * -1 means no tag is checked; asking for the checked position again clears the mark, so
     * checking 2 twice goes 2, then -1.
     */
    private var mCheckedPosition = -1

    fun setCheckedPosition(checkedPosition: Int) {
        if (mCheckedPosition == checkedPosition) {
            mCheckedPosition = -1
        } else {
            mCheckedPosition = checkedPosition
        }
        notifyChange()
    }

    /**
     * A null list is ignored; otherwise the tags are copied from it, so later changes to the
     * caller's list show only after the next call.
     */
    fun setNewData(datas: List<String>?) {
        if (datas == null) return
        dataList = ArrayList(datas)
        notifyChange()
    }

    override fun createView(context: Context, flowLayout: FlowLayout, position: Int): View {
        val view = TextView(context)
        view.text = dataList!![position]
        view.textSize = 13f
        // The checked tag gets white text on shape_text_bg2, every other tag dark text on
        // shape_text_bg.
        if (position == mCheckedPosition) {
            view.setTextColor(context.resources.getColor(R.color.white))
            view.setBackgroundResource(R.drawable.shape_text_bg2)
        } else {
            view.setTextColor(context.resources.getColor(R.color.common_color_2B2B2B))
            view.setBackgroundResource(R.drawable.shape_text_bg)
        }
        view.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        // setPadding takes pixels, so the tag's inner space does not scale with screen density.
        view.setPadding(40, 10, 40, 10)
        return view
    }

    override fun getItemCount(): Int {
        // Zero until setNewData has been given a list.
        return if (dataList == null) 0 else dataList!!.size
    }

    override fun getItem(position: Int): Any? {
        return dataList!![position]
    }
}
