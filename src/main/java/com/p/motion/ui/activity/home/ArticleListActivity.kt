/*
 * Shows articles in two pages, one fragment for male and one for female, under a RecyclerView tab
 * strip. Tab taps move the ViewPager through onTabSelected, and page swipes move the tab highlight
 * through onPageSelected. Both sides therefore share the same position index.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.app.AppFragment
import com.p.motion.ui.adapter.dynamic.NewsTabAdapter
import com.p.motion.ui.fragment.ArticleFemaleFragment
import com.p.motion.ui.fragment.ArticleMaleFragment
import com.p.motion.utils.LogUtil

class ArticleListActivity : AppActivity(), ViewPager.OnPageChangeListener, NewsTabAdapter.OnTabListener {

    private val rcvTabView: RecyclerView? by lazy {
        findViewById(R.id.rv_article_tab)
    }
    private val viewPager: ViewPager? by lazy {
        findViewById(R.id.vp_article_pager)
    }

    private var tabAdapter: NewsTabAdapter? = null

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_article_list
    }

    override fun initView() {
        pagerAdapter = FragmentPagerAdapter(this)
        // Fragment order here must match the tab order added below, since positions 0 and 1 mean
        // the same page on both sides.
        pagerAdapter!!.addFragment(ArticleMaleFragment.newInstance(), "男生")
        pagerAdapter!!.addFragment(ArticleFemaleFragment.newInstance(), "女生")
        // 设置 ViewPager 的适配器
        viewPager?.adapter = pagerAdapter
        // 设置 ViewPager 的滑动监听
        viewPager?.addOnPageChangeListener(this)

        // Tabs are plain titles whose index is passed back through onTabSelected.
        tabAdapter = NewsTabAdapter(this)
        rcvTabView?.adapter = tabAdapter
        // 添加标题
        tabAdapter?.addItem("男生")
        tabAdapter?.addItem("女生")
        // 设置点击监听
        tabAdapter?.setOnTabListener(this)
    }

    override fun initData() {
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        LogUtil.e("当前界面：" + position)
        // Keeps the tab highlight in step when the user swipes pages rather than tapping a tab.
        tabAdapter?.selectedPosition = position
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter and both listeners drops the references that the pager and tab
        // adapter hold back to this activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ArticleListActivity::class.java)
            context.startActivity(intent)        }
    }
}
