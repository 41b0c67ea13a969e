/*
 * Shows AllProposalsBean items as all_proposals rows, each with a title, a content text and an
 * image. Every view type gets the same ViewHolder, which finds its three views lazily on first
 * access and fills them from getItem in onBindView.
 */
package com.p.motion.ui.adapter.home

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.AllProposalsBean

//全部提案
class AllProposalsAdapter(context: Context) : AppAdapter<AllProposalsBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<AllProposalsBean>.AppViewHolder(R.layout.all_proposals) {
        private val titleView:TextView? by lazy {
            findViewById(R.id.tv_title)
        }
        private val contentView:TextView? by lazy {
            findViewById(R.id.tv_content)
        }
        private val imageView:ImageView?  by lazy {
            findViewById(R.id.iv_member)
        }
        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView?.text = item!!.title
            contentView?.text = item!!.content
            // The two text views are simply skipped when they are null, but the image view must be
            // present, and the item's imagePath is handed to GlideApp unchanged.
            GlideApp.with(getContext())
                .load(item!!.imagePath)
                .into(imageView!!)
        }
    }

}
