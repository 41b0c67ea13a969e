/*
 * Lists NewsListRe entries as news_item rows, each with a centre-cropped photo, a title and a
 * date. One ViewHolder type serves every row; it resolves iv_new, tv_title and tv_time lazily and
 * fills them in onBindView.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.model.NewsListRe
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil

class ArticleAdapter(context: Context) : AppAdapter<NewsListRe>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<NewsListRe>.AppViewHolder(R.layout.news_item) {

        private val newsView: ImageView? by lazy {
            findViewById(R.id.iv_new)
        }
        private val nameView: TextView? by lazy {
            findViewById(R.id.tv_title)
        }

        private val timeView: TextView? by lazy {
            findViewById(R.id.tv_time)
        }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            Glide.with(context)
                .load(item!!.photo)
                .centerCrop()
                .into(newsView!!)
            nameView!!.text = item.title
            // Logs each bound title at error level.
            LogUtil.e("标题：" + item.title)
            // add_time goes through AppUtils.convertMillisToDate, so it is treated as a
            // millisecond value, and the returned string is shown as it is.
            val date = AppUtils.convertMillisToDate(item.add_time)

            timeView!!.text = date
        }
    }

}
