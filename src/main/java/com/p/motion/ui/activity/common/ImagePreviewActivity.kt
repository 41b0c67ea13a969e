/*
 * Shows a list of image URLs full screen in a ViewPager, with one Glide-loaded ImageView per page
 * and an "n/total" indicator. start writes the URLs and the start index as the "urls" and "index"
 * intent extras, and initData reads them back. Tapping any image closes the screen.
 */
package com.p.motion.ui.activity.common

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.p.motion.R
import com.p.motion.app.AppActivity

/**
 * 查看大图：左右滑动切换，顶部显示第几张
 */
class ImagePreviewActivity : AppActivity() {

    companion object {
        fun start(context: Context, url: String) {
            // A single URL becomes a one-item list opened at page 0.
            start(context, arrayListOf(url), 0)
        }

        fun start(context: Context, urls: ArrayList<String>, index: Int) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putStringArrayListExtra("urls", urls)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    private val pagerView: ViewPager? by lazy { findViewById(R.id.vp_image_preview_pager) }
    private val indicatorView: TextView? by lazy { findViewById(R.id.tv_image_preview_indicator) }

    override fun getLayoutId(): Int = R.layout.image_preview_activity

    override fun initView() {}

    override fun initData() {
        // A missing extra gives an empty list, so the pager shows no pages.
        val urls = intent.getStringArrayListExtra("urls") ?: arrayListOf()
        pagerView?.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size
            // instantiateItem returns the ImageView itself as the page key, so a page is matched
            // to its view by identity.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = layoutInflater.inflate(R.layout.image_preview_item, container, false) as ImageView
                Glide.with(this@ImagePreviewActivity).load(urls[position]).into(imageView)
                imageView.setOnClickListener { finish() }
                container.addView(imageView)
                return imageView
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pagerView?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Pages count from 0 and the indicator from 1, so position 2 of 5 images shows
                // "3/5".
                indicatorView?.text = "${position + 1}/${urls.size}"
            }
        })
        val index = intent.getIntExtra("index", 0)
        pagerView?.currentItem = index
        // The opening page's indicator is set here directly instead of waiting for the change
        // listener.
        indicatorView?.text = "${index + 1}/${urls.size}"
    }
}
