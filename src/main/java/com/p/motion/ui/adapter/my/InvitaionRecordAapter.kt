/*
 * Lists invitation records grouped by date. Each outer row shows the date and fills a nested
 * RecyclerView with that date's entries through its own InvitaionRecordItemAapter.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.InvitaionRecordBean

class InvitaionRecordAapter(context: Context) : AppAdapter<InvitaionRecordBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.invitation_record_item) {
        private val dateView by lazy { findViewById<TextView>(R.id.tv_date) }
        private val rcvView by lazy { findViewById<RecyclerView>(R.id.rv_record_item) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            dateView!!.text = item.date
            // A new inner adapter on every bind keeps a recycled row from showing the entries of
            // the date it was bound to before.
            val adapter = InvitaionRecordItemAapter(context)
            rcvView?.adapter = adapter
            // The entry list is set after the adapter is attached to the nested list.
            adapter.data = item.dataItemList
        }
    }
}
