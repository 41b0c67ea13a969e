/*
 * Lists VipListRe plans as activate_item rows, of which at most one is drawn as selected. The
 * adapter holds selectedItemPosition, and each bind compares its own position with it to choose
 * the background and text colours. Callers change the selection only through
 * setSelectedItemPosition, which rebinds every row.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.model.VipListRe

class ActivateListAdapter(context: Context) :
    AppAdapter<VipListRe>(context) {
    private var mContext: Context = context
    /**
     * -1 matches no adapter position, so no row looks selected until setSelectedItemPosition is
     * called.
     */
    private var selectedItemPosition = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder()
    }

    fun setSelectedItemPosition(position: Int) {
        selectedItemPosition = position
        // Every row is rebound, not just the new one, so the row that was selected before also
        // goes back to the unselected look.
        notifyDataSetChanged()
    }

    inner class ViewHolder : AppViewHolder(
        R.layout.activate_item
    ) {
        private val titleView: AppCompatTextView? by lazy {
            findViewById(R.id.tv_title)
        }
        private val valueView: AppCompatTextView? by lazy {
            findViewById(R.id.tv_value)
        }
        private val oldValueView: AppCompatTextView? by lazy {
            findViewById(R.id.tv_old_value)
        }

        private val llactivateView: LinearLayout? by lazy {
            findViewById(R.id.ll_activate)
        }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView?.setText(item.vip_name)
            val string = context.getString(R.string.me_text_68)
            // me_text_68 and me_text_19 are used as format strings, so each must hold a
            // placeholder that accepts the type of vip_price and vip_before_price.
            val value = String.format(string, item.vip_price)
            val old_string = context.getString(R.string.me_text_19)
            val old_value = String.format(old_string, item.vip_before_price)
            oldValueView!!.paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG //设置中划线
            valueView?.text = value
            oldValueView?.text = old_value
            // Both branches set the background and all three text colours, because a holder reused
            // from a selected row would otherwise keep its white text.
            if (selectedItemPosition == position) {
                llactivateView!!.setBackgroundResource(R.drawable.circle_blue_selector)
                titleView?.setTextColor(mContext.getResources().getColor(R.color.white))
                valueView?.setTextColor(mContext.getResources().getColor(R.color.white))
                oldValueView?.setTextColor(mContext.getResources().getColor(R.color.white))
            } else {
                llactivateView!!.setBackgroundResource(R.drawable.circle_blue_white_selector)
                titleView?.setTextColor(mContext.getResources().getColor(R.color.common_color_A1A6AD))
                oldValueView?.setTextColor(mContext.getResources().getColor(R.color.common_color_A1A6AD))
                valueView?.setTextColor(mContext.getResources().getColor(R.color.common_color_24262A))
            }
        }
    }
}
