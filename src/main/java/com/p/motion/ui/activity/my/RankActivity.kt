/*
 * Shows a ranking list in one of two modes, chosen by tab: level ranking and training-time
 * ranking. The selected tab position becomes rankMode, which decides both how RankAdapter is built
 * and which endpoint loadData calls. Each response is mapped into RankItemBean rows and handed to
 * applyData, which refills the shared dataList and switches between the list and the empty-state
 * views. Pull-to-refresh reloads the current mode; load-more is disabled, so one request of up to
 * 50 rows is the whole list.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.LevelRankBean
import com.p.motion.http.model.TrainTimeRankBean
import com.p.motion.ui.adapter.my.RankAdapter
import com.p.motion.ui.bean.RankItemBean
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 排行榜
 */
class RankActivity : AppActivity(), OnRefreshListener {

    private var rankMode = 0    // 0=等级排行榜，1=训练时长排行榜

    /**
     * Views are looked up lazily on first access, after the content view exists; findViewById may
     * return null, hence the nullable types.
     */
    private val tabLayout: TabLayout? by lazy { findViewById(R.id.tl_rank) }
    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_rank) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_rank_refresh) }
    private val noDataIv: ImageView? by lazy { findViewById(R.id.iv_no_data) }
    private val noDataTv: TextView? by lazy { findViewById(R.id.tv_no_data) }

    /**
     * One backing list serves both modes; applyData clears and refills it instead of replacing the
     * reference.
     */
    private val dataList: MutableList<RankItemBean> = ArrayList()
    // 声明为 var，可在切换 Tab 时重新创建
    private var adapter: RankAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_rank

    override fun initView() {
        // 设置 Tab
        tabLayout?.apply {
            // The true flag selects the level tab at once; the selection listener is attached
            // later, so this does not trigger a load, and the first request comes from initData.
            addTab(newTab().setText(getString(R.string.rank_tab_level)), true)
            addTab(newTab().setText(getString(R.string.rank_tab_time)))
        }

        rcvView?.layoutManager = LinearLayoutManager(this)
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setEnableLoadMore(false)

        // 首次创建适配器
        rebuildAdapter()

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab position maps straight to rankMode (0 level, 1 training time), so the tab
                // order must match the rankMode check in loadData.
                rankMode = tab.position
                rebuildAdapter()    // Tab 切换时重建适配器（模式不同）
                loadData()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    // 根据当前 rankMode 重新创建 Adapter
    private fun rebuildAdapter() {
        adapter = RankAdapter(this, rankMode)
        rcvView?.adapter = adapter
    }

    override fun initData() {
        loadData()
    }

    private fun loadData() {
        // A missing uid falls back to an empty string, so the request is still sent, with an empty
        // member_id.
        val memberId = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = memberId ?: ""
        params["limit"] = 50

        if (rankMode == 0) {
            BackstageServiceCreator.create(SolnoNexApi::class.java).levelRank(params)
                .enqueue(object : Callback<LevelRankBean> {
                    override fun onResponse(call: Call<LevelRankBean>, response: Response<LevelRankBean>) {
                        // A null body, a non-200 code or null data ends the callback silently,
                        // leaving the current list and view visibility as they were.
                        val body = response.body() ?: return
                        if (body.code != 200) return
                        val data = body.data ?: return
                        val list: MutableList<RankItemBean> = ArrayList()
                        // A null integral becomes 0; a null res leaves the list empty, which shows
                        // the empty state.
                        data.res?.forEach { r ->
                            list.add(RankItemBean(r.member_id, r.nick_name, r.avatar, r.sex,
                                r.vip_type, r.rank, r.integral ?: 0))
                        }
                        applyData(list)
                    }
                    override fun onFailure(call: Call<LevelRankBean>, t: Throwable) {
                        LogUtil.e("等级排行榜请求失败：$t")
                    }
                })
        } else {
            BackstageServiceCreator.create(SolnoNexApi::class.java).trainTimeRank(params)
                .enqueue(object : Callback<TrainTimeRankBean> {
                    override fun onResponse(call: Call<TrainTimeRankBean>, response: Response<TrainTimeRankBean>) {
                        val body = response.body() ?: return
                        if (body.code != 200) return
                        val data = body.data ?: return
                        val list: MutableList<RankItemBean> = ArrayList()
                        // Training-time rows pass 0 in the integral position and add total_minute
                        // and total_count instead.
                        data.res?.forEach { r ->
                            list.add(RankItemBean(r.member_id, r.nick_name, r.avatar, r.sex,
                                r.vip_type, r.rank, 0, r.total_minute, r.total_count))
                        }
                        applyData(list)
                    }
                    override fun onFailure(call: Call<TrainTimeRankBean>, t: Throwable) {
                        LogUtil.e("训练时长榜请求失败：$t")
                    }
                })
        }
    }

    private fun applyData(list: List<RankItemBean>) {
        dataList.clear()
        dataList.addAll(list)
        adapter?.setData(dataList)
        // For example, a response with 0 rows hides the RecyclerView and shows the no-data image
        // and text; any count above 0 does the reverse.
        if (dataList.isNotEmpty()) {
            rcvView?.visibility = View.VISIBLE
            noDataIv?.visibility = View.GONE
            noDataTv?.visibility = View.GONE
        } else {
            rcvView?.visibility = View.GONE
            noDataIv?.visibility = View.VISIBLE
            noDataTv?.visibility = View.VISIBLE
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        // loadData only enqueues the request, so the refresh indicator is finished right away,
        // before the new data arrives.
        refreshLayout.finishRefresh()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RankActivity::class.java))
        }
    }
}
