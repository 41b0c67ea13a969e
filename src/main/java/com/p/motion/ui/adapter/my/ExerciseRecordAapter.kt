/*
 * Shows exercise records grouped by date: each row sets the date and statistics text, then fills a
 * nested RecyclerView with that record's awakenList through a fresh ExerciseRecordItemAapter.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.ExerciseRecordBean

class ExerciseRecordAapter(context: Context):AppAdapter<ExerciseRecordBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }
    inner  class ViewHolder:AppViewHolder(R.layout.more_exercise_record_item){
        /**
         * Each lazy lookup runs once per holder, on first access, and is reused across later
         * binds.
         */
        private val dateView: TextView? by lazy { findViewById(R.id.tv_date) }
        private val recordItemView: RecyclerView? by lazy { findViewById(R.id.rcv_exercise_record_item) }
        private val statisticsView: TextView? by lazy { findViewById(R.id.tv_training_statistics) }
        override fun onBindView(position: Int) {
            val data = getItem(position)
            dateView!!.text=data.date
            statisticsView!!.text=data.record
            // A new child adapter is created on every bind, so a recycled row never shows the
            // previous record's items.
            val exerciseRecordItemAapter = ExerciseRecordItemAapter(context)
            recordItemView?.adapter=exerciseRecordItemAapter
            exerciseRecordItemAapter.setData(data.awakenList)
        }
    }
}
