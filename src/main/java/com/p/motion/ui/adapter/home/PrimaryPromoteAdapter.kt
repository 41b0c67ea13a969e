/*
 * Shows home lesson items as primary_promote_item rows, one ViewHolder per row. Each holder finds
 * its views lazily on first access and keeps them while it is rebound to other positions.
 * onBindView fills the row from the item at that position: the photo through Glide, the title, a
 * duration from the time field read as seconds, and an exercise label whose text and colour both
 * follow today_use_count.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.HomeLessonListDatas
import com.p.motion.utils.AppUtils

class PrimaryPromoteAdapter(context: Context) :
    AppAdapter<HomeLessonListDatas>(context) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(
        R.layout.primary_promote_item
    ) {
        private val imageView: ImageView? by lazy {
            findViewById(R.id.iv_primary)
        }
        private val titleView: TextView? by lazy {
            findViewById(R.id.tv_title)
        }
        private val exerciseView: TextView? by lazy {
            findViewById(R.id.tv_exercise)
        }
        private val contentView: TextView? by lazy {
            findViewById(R.id.tv_content)
        }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            GlideApp.with(getContext())
                .load(item.photo)
                .into(imageView!!)
            if (titleView != null) {
                titleView!!.text = item.title
            }
            if (contentView != null) {
                contentView!!.text = AppUtils.formatSecondsToMinutesAndSeconds(item.time.toLong())
            }
            // A count above zero, for example 2, picks home_text_39 and color_FDA01C, while 0
            // picks home_text_15 and common_color_8f86ff. Both branches set a colour, so a
            // recycled row does not keep the previous item's colour.
            val string = getString(if (item.today_use_count > 0) R.string.home_text_39 else R.string.home_text_15)
            if (item.today_use_count > 0) {
                exerciseView?.setTextColor(
                    resources.getColor(R.color.color_FDA01C))
            } else {
                exerciseView?.setTextColor(
                    resources.getColor(R.color.common_color_8f86ff))
            }
            if (exerciseView != null) {
                exerciseView!!.text = string
            }
        }
    }
}
