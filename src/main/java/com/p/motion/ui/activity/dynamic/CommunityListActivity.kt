/*
 * Shows forum posts as one ViewPager page per category, with a horizontal tab strip and a search
 * box above. Categories come from forumTypeList. On success the pages and tab titles are built
 * together in the same order, so a tab's position is its page index. The tab strip keeps no
 * selection of its own: it highlights whatever page the pager shows and redraws on each page
 * change. Search text is not applied here but posted as a CommunitySearchEvent for the pages to
 * act on.
 */
package com.p.motion.ui.activity.dynamic

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.p.motion.R
import com.p.motion.adapter.BaseRecyclerAdapter
import com.p.motion.adapter.RecyclerViewHolder
import com.p.motion.app.AppActivity
import com.p.motion.app.AppFragment
import com.p.motion.bean.TypeListBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.event.CommunitySearchEvent
import com.p.motion.ui.fragment.ViewPageFragment
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 社区列表：“全部”加每个帖子分类一页，顶部搜索当前已加载的帖子
 */
class CommunityListActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CommunityListActivity::class.java))
        }
    }

    private val searchView: EditText? by lazy { findViewById(R.id.et_search) }
    private val rcvTabView: RecyclerView? by lazy { findViewById(R.id.rv_dynamic_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_dynamic_pager) }
    private var tabAdapter: BaseRecyclerAdapter<String>? = null

    override fun getLayoutId() = R.layout.activity_community_list

    override fun initView() {
        // An empty search restores the full list (type 1); any text filters it (type 0).
        searchView?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            val text = v.text.toString().trim()
            EventBus.getDefault().post(CommunitySearchEvent(text, if (text.isEmpty()) 1 else 0))
            hideKeyboard(v)
            true
        }
        rcvTabView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabAdapter = object : BaseRecyclerAdapter<String>(this, null) {
            override fun getItemLayoutId(viewType: Int) = R.layout.tab_community_item_design
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: String?) {
                // Selection is read from the pager at bind time, so a full redraw after a page
                // change is all it takes to move the highlight.
                val selected = position == viewPager?.currentItem
                holder?.getTextView(R.id.tv_tab_design_title)?.apply { text = item; isSelected = selected }
                holder?.itemView?.findViewById<View>(R.id.v_tab_design_line)?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            }
        }
        tabAdapter?.setOnItemClickListener { _, position -> viewPager?.currentItem = position }
        rcvTabView?.adapter = tabAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        BackstageServiceCreator.create(SolnoNexApi::class.java).forumTypeList(HashMap())
            .enqueue(object : Callback<TypeListBean> {
                override fun onResponse(call: Call<TypeListBean>, response: Response<TypeListBean>) {
                    // Retrofit delivers this callback on the main thread, so views are set
                    // directly. A null body, as on an HTTP error status, ends here with nothing
                    // shown.
                    val body = response.body() ?: return
                    if (body.code != 200) {
                        toast(body.msg)
                        return
                    }
                    // ViewPageFragment lists every category when its id is "1" and its title "全部".
                    val sex = MMKVUtils.getString("genderSex", "1").toString()
                    // Example: categories A and B give the titles [全部, A, B] and three pages,
                    // because each category is added to both lists in the same step.
                    val titles = arrayListOf("全部")
                    val pagerAdapter = FragmentPagerAdapter<AppFragment<*>>(this@CommunityListActivity)
                    pagerAdapter.addFragment(ViewPageFragment.newInstance("1", "全部", sex), "全部")
                    body.data?.forEach {
                        pagerAdapter.addFragment(ViewPageFragment.newInstance(it.id.toString(), it.type_name.toString(), sex), it.type_name.toString())
                        titles.add(it.type_name.toString())
                    }
                    // Every page stays alive: a page made again would register for search events twice.
                    viewPager?.offscreenPageLimit = pagerAdapter.count
                    viewPager?.adapter = pagerAdapter
                    tabAdapter?.setData(titles)
                }

                override fun onFailure(call: Call<TypeListBean>, t: Throwable) {
                    // On failure only a log line is written, and the pager and tabs stay empty.
                    LogUtil.e("社区分类获取失败：$t")
                }
            })
    }
}
