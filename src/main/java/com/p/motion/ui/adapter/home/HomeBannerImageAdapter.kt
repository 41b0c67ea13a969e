/*
 * Feeds a banner from the youth banner library with IntroduceListBaen images. onCreateHolder
 * builds a bare ImageView that fills its parent and scales with FIT_CENTER, then wraps it in a
 * BannerViewHolder. onBindView loads each item's imagePath into that view through GlideApp, using
 * the application context.
 */
package com.p.motion.ui.adapter.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.app.AppApplication
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.IntroduceListBaen
import com.youth.banner.adapter.BannerAdapter

class HomeBannerImageAdapter(mDatas: List<IntroduceListBaen?>?) : BannerAdapter<IntroduceListBaen?, HomeBannerImageAdapter.BannerViewHolder?>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerViewHolder(imageView).also {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER }
    }

    /**
     * A null holder is skipped, while a null data item still reaches Glide, with a null path.
     */
    override fun onBindView(holder: BannerViewHolder?, data: IntroduceListBaen?, position: Int, size: Int) {
        holder?.imageView?.let {
            GlideApp.with(AppApplication.getContext())
                .load(data?.imagePath)
                .into(it)
        }
    }

    inner class BannerViewHolder(imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
         var imageView: ImageView = imageView

    }
}
