/*
 * Binds each NewsListRe item into the news_item layout. Glide loads the item's photo,
 * center-cropped, into the image view, and the title and formatted add_time fill the two text
 * views. Each holder finds its views lazily on first access, so a recycled holder reuses them.
 */
package com.p.motion.ui.adapter.news

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.model.NewsListRe
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil

class NewsAdapter (context: Context): AppAdapter<NewsListRe>(context){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }
    inner class ViewHolder : AppViewHolder(R.layout.news_item) {

        private val newsView: ImageView by lazy { findViewById(R.id.iv_new) }
        private val nameView: TextView by lazy { findViewById(R.id.tv_title) }
        private val timeView: TextView by lazy { findViewById(R.id.tv_time) }
        override fun onBindView(position: Int) {
            Glide.with(this@NewsAdapter.getContext()).load(getItem(position).photo).centerCrop().into(newsView)
            nameView.text = getItem(position).title
            LogUtil.e("标题："+ getItem(position).title)
            // add_time is passed to convertMillisToDate as milliseconds.
            timeView.text = AppUtils.convertMillisToDate(getItem(position).add_time)
        }
    }
}
