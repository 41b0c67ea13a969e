/*
 * Lists help documents, one row per DocumentListBean.DataBean, showing each document's title and
 * its content rendered from HTML.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.text.Html
import android.view.ViewGroup
import android.widget.TextView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.bean.DocumentListBean

class HelpAdapter(context: Context) : AppAdapter<DocumentListBean.DataBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.help_item) {
        private val titleView by lazy { findViewById<TextView>(R.id.tv_title) }

        private val contentView by lazy { findViewById<TextView>(R.id.tv_content) }
        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView!!.text = item.title
            // Parsing the content as HTML turns its markup into styled text rather than showing
            // the tags literally.
            contentView!!.text = Html.fromHtml(item.content)
        }
    }
}
