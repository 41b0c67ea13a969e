/*
 * Binds a list of PhotoListData items to item_gg cells, loading each item's photo field into the
 * cell's image view with Glide.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.model.PhotoListData

class PhotoItemAdapter(context: Context) : AppAdapter<PhotoListData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.item_gg) {

        // The view is looked up once per view holder and reused on every rebind instead of on each
        // bind.
        private val photoView by lazy { findViewById<ImageView>(R.id.iv) }
        override fun onBindView(position: Int) {
            val item = getItem(position)
            // centerCrop fills the view and crops the overflow. photoView!! throws if item_gg has
            // no iv view.
            Glide.with(context)
                .load(item.photo)
                .centerCrop()
                .into(photoView!!)
        }
    }
}
