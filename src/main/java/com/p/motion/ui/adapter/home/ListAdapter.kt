/*
 * Shows a list of plain strings, one text_item row each. Every row uses the same ViewHolder, which
 * finds tv_text lazily on its first bind and sets it to the string at that position.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter

class ListAdapter(context: Context) : AppAdapter<String>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppAdapter<String>.AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<String>.AppViewHolder(R.layout.text_item) {
        private val textView: TextView? by lazy {
            findViewById(R.id.tv_text)
        }

        override fun onBindView(position: Int) {
            getItem(position).also {
                textView!!.text = it
            }
        }
    }
}
