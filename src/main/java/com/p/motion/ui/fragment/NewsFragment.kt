/*
 * Builds the news tab. initView sets up the article list adapter and the search entry. initData
 * then fires two independent requests: one for the banner images and one for the articles of
 * ar_type 2 on page 1 with a limit of 100. A successful banner reply installs a new banner adapter
 * and makes every banner open the article list. A successful article reply replaces the list
 * adapter's data. Replies with a null body or a code other than 200 are dropped without a log, and
 * transport failures are logged.
 */
package com.p.motion.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.HomeBannerBean
import com.p.motion.http.model.NewsListBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.home.ArticleDetailsActivity
import com.p.motion.ui.activity.home.ArticleListActivity
import com.p.motion.ui.activity.news.NewsSearchActivity
import com.p.motion.ui.adapter.home.HomeBannerImageAdapter
import com.p.motion.ui.adapter.news.NewsAdapter
import com.p.motion.ui.bean.IntroduceListBaen
import com.p.motion.utils.LogUtil
import com.youth.banner.Banner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 资讯标签页：banner（点开文章列表）、搜索入口、文章列表（点开文章详情）
 */
class NewsFragment : TitleBarFragment<HomeActivity>() {

    /**
     * Resolved on first access and then kept for later uses.
     */
    private val bannerView: Banner<IntroduceListBaen, HomeBannerImageAdapter>? by lazy { findViewById(R.id.banner_news) }
    private val rvNewsView: RecyclerView? by lazy { findViewById(R.id.rv_news) }
    /**
     * Set in initView, and the reply callbacks reach it null-safely.
     */
    private var adapter: NewsAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_news

    override fun initView() {
        adapter = NewsAdapter(requireContext())
        adapter!!.setOnItemClickListener { _, _, position ->
            ArticleDetailsActivity.start(requireContext(), adapter?.getItem(position)?.id)
        }
        // Safe calls mean the list is wired only if the layout has rv_news.
        rvNewsView?.adapter = adapter
        findViewById<View>(R.id.ll_search)?.setOnClickListener { NewsSearchActivity.start(requireContext()) }
    }

    override fun initData() {
        // Type 1 is the home banner list, the same one the home tab shows.
        BackstageServiceCreator.create(SolnoNexApi::class.java).bannerList(hashMapOf("type" to 1)).enqueue(object : Callback<HomeBannerBean> {
            override fun onResponse(call: Call<HomeBannerBean>, response: Response<HomeBannerBean>) {
                val bean = response.body() ?: return
                if (bean.code == 200) {
                    // Maps each banner entry to the image adapter's item type, keeping its id,
                    // photo, type and url.
                    bannerView?.setAdapter(HomeBannerImageAdapter(bean.data.map { IntroduceListBaen(it.id, it.photo, it.type, it.url) }))
                    // As on the home tab, a banner tap opens the article lists (the listener needs the adapter set first).
                    bannerView?.setOnBannerListener { _, _ -> ArticleListActivity.start(requireContext()) }
                }
            }

            override fun onFailure(call: Call<HomeBannerBean>, t: Throwable) {
                LogUtil.e("获取数据失败！$t")
            }
        })
        // Only page 1 is requested, with a limit of 100, and no later pages are fetched.
        BackstageServiceCreator.create(SolnoNexApi::class.java).articleIndex(hashMapOf("limit" to 100, "page" to 1, "ar_type" to 2)).enqueue(object : Callback<NewsListBean> {
            override fun onResponse(call: Call<NewsListBean>, response: Response<NewsListBean>) {
                val body = response.body() ?: return
                if (body.code == 200) {
                    // Replaces whatever the list held before.
                    adapter?.data = body.data.res
                }
            }

            override fun onFailure(call: Call<NewsListBean>, t: Throwable) {
                LogUtil.e("获取资讯数据失败！$t")
            }
        })
    }
}
