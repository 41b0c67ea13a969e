/*
 * Supplies tag views to a FlowLayout from a list of TypeListBean.DataBean, with at most one tag
 * highlighted. setNewData creates or refills the list, and addData appends only once that list
 * exists. Each data change or selection calls notifyChange, so the layout rebuilds its tags
 * through createView.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.p.motion.bean.TypeListBean
import com.renj.flowlayout.FlowLayout
import com.renj.flowlayout.FlowLayoutAdapter

class PostingFlowLayoutAdapter : FlowLayoutAdapter() {
    private var dataList: MutableList<TypeListBean.DataBean>? = null
    /**
     * -1 means no tag is selected; createView compares every position against this value.
     */
    private var mCheckedPosition = -1

    fun setCheckedPosition(checkedPosition: Int) {
        // Picking the already checked position clears it, e.g. calling with 2 twice leaves -1.
        if (mCheckedPosition == checkedPosition) {
            mCheckedPosition = -1
        } else {
            mCheckedPosition = checkedPosition
        }
        notifyChange()
    }


    fun setNewData(datas: MutableList<TypeListBean.DataBean>?) {
        if (datas == null) return
        if (dataList == null) {
            dataList = ArrayList()
        } else {
            dataList!!.clear()
        }
        dataList!!.addAll(datas)
        notifyChange()
    }

    fun addData(datas: List<TypeListBean.DataBean>?) {
        if (datas == null) return
        // Appending before any setNewData call is ignored, so the first batch must come through
        // setNewData.
        if (dataList == null) return
        dataList!!.addAll(datas)
        notifyChange()
    }

    override fun createView(context: Context, flowLayout: FlowLayout, position: Int): View {
        val view = TextView(context)
        view.text = dataList!![position].type_name
        view.textSize = 13f
        if (position == mCheckedPosition) {
            view.setTextColor(context.resources.getColor(R.color.white))
            //设置标签背景色
            view.setBackgroundResource(R.drawable.shape_text_bg2)

        } else {
            view.setTextColor(context.resources.getColor(R.color.common_color_2B2B2B))
            //设置标签背景色
            view.setBackgroundResource(R.drawable.shape_text_bg)
        }
        //设置标签布局参数与内边距
        view.layoutParams =ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        // These padding values are raw pixels, not dp.
        view.setPadding(40, 10, 40, 10)
        return view
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel instead of truncating, e.g. 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5, not 4.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    override fun getItem(position: Int): Any? {
        // Returns null for an empty list, but dataList is asserted non-null, so setNewData must
        // have run first.
        return if (dataList!!.isEmpty()) null else dataList!![position]
    }

}
