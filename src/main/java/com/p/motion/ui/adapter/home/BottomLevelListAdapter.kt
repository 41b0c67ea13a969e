/*
 * Shows LevelListBean entries as text rows whose colour marks selection: items with isSelect set
 * use common_color_0C0C0C, and the others use common_color_999999. Tapping a row flips that item's
 * isSelect and rebinds only that row, so several items can be selected at the same time.
 * selectedPosition holds the last selected row that was bound, and it stays -1 until one is bound.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.LevelListBean

class BottomLevelListAdapter(context: Context) : AppAdapter<LevelListBean>(context) {
    private var selectedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<LevelListBean>.AppViewHolder(R.layout.bottom_level_list_item) {
        private val nameView: TextView? by lazy {
            findViewById(R.id.tv_text)
        }
        override fun onBindView(position: Int) {
            val item = getItem(position)
                if (item!!.isSelect) {
                    selectedPosition=position
                    nameView?.setTextColor(context.resources.getColor(R.color.common_color_0C0C0C))
                } else{
                    nameView?.setTextColor(context.resources.getColor(R.color.common_color_999999))
                }

            nameView!!.text = item!!.text
            nameView!!.setOnClickListener {
                item!!.isSelect = !item!!.isSelect
                notifyItemChanged(position)
            }
        }
        /**
         * Rebinds both the previously recorded row and the new one, then stores the new position.
         * Calling it with the position already stored does nothing.
         */
        fun setSelectedPosition(position:Int){
            if (selectedPosition != position) {
                notifyItemChanged(selectedPosition)
                notifyItemChanged(position)
                selectedPosition = position
            }
        }
    }

}
