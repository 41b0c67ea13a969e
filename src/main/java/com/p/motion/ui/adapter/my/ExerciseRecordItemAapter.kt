/*
 * Binds one exercise entry per row, copying name, minutes and start time from an
 * ExerciseRecordItemBean into three TextViews; ExerciseRecordAapter creates it for each date's
 * awakenList.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.ExerciseRecordItemBean

class ExerciseRecordItemAapter(context: Context):AppAdapter<ExerciseRecordItemBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }
    inner class ViewHolder:AppViewHolder(R.layout.exercise_record_item){
        private val nameView: TextView? by lazy { findViewById(R.id.tv_name) }
        private val minView: TextView? by lazy { findViewById(R.id.tv_min) }
        private val timeView: TextView? by lazy { findViewById(R.id.tv_exercise_time) }
        /**
         * The views are found lazily on first bind, and each !! throws NullPointerException if the
         * layout lacks that id.
         */
        override fun onBindView(position: Int) {
            val item = getItem(position)
            nameView!!.text=item.name
            minView!!.text=item.minutes
            timeView!!.text=item.startTime
        }
    }
}
