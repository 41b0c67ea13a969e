/*
 * Shows a paged list of the current member's collected items, fetched from a backend service into
 * a RecyclerView inside a pull-to-refresh layout. The first load and pull-to-refresh request page
 * 1 and replace the rows, while load-more requests the next page and appends it. All responses
 * share one dataList, and page and countPage change only when a successful response arrives, so
 * load-more works from the last answered page. When the list is empty, a no-data image and text
 * take the RecyclerView's place.
 */
package com.p.motion.ui.activity.dynamic

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.ArticleListBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.adapter.my.DynamicAdapter
import com.p.motion.ui.bean.DynamicResBean
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own refresh and load-more listener, and initView registers it.
 */
class MyCollectActivity : AppActivity(), OnRefreshLoadMoreListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCollectActivity::class.java))
        }
    }

    /**
     * Each view is looked up on first access, so none may be read before the layout is set.
     */
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rl_collect_refresh) }
    private val rcvView by lazy { findViewById<RecyclerView>(R.id.rcv_collect) }
    private val noDataIv by lazy { findViewById<ImageView>(R.id.iv_no_data) }
    private val noDataTv by lazy { findViewById<TextView>(R.id.tv_no_data) }

    private var adapter: DynamicAdapter? = null
    private val dataList = ArrayList<DynamicResBean>()
    /**
     * page holds the last page the server answered, not the last one requested.
     */
    private var page = 1
    /**
     * Acts as the page limit for load-more and is replaced on every successful response.
     */
    private var countPage = 1

    override fun getLayoutId() = R.layout.activity_my_collect

    override fun initView() {
        adapter = DynamicAdapter(this)
        rcvView?.layoutManager = LinearLayoutManager(this)
        rcvView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        queryData(1, 0)
    }

    // type 0 replaces the list, any other value appends to it
    private fun queryData(pageNo: Int, type: Int) {
        val uid = MMKVUtils.getString("uid", "")
        // A missing uid is sent as an empty member_id rather than stopping the request.
        val map: HashMap<String, Any> = hashMapOf(
            "member_id" to (uid ?: ""),
            "page" to pageNo,
            "limit" to 10
        )
        BackstageServiceCreator.create(SolnoNexApi::class.java).collectList(map)
            .enqueue(object : Callback<ArticleListBean?> {
                override fun onResponse(call: Call<ArticleListBean?>, response: Response<ArticleListBean?>) {
                    // A null body, a code other than 200 or null data leaves the rows and views
                    // unchanged.
                    val body = response.body() ?: return
                    if (body.code == 200) {
                        val data = body.data ?: return
                        // A count that does not parse as an integer, such as "abc", falls back to
                        // 1, so load-more then stops after page 1.
                        countPage = data.count.toIntOrNull() ?: 1
                        page = pageNo
                        // An empty page while appending keeps the current rows, so reaching the
                        // end does not clear the list.
                        if (!data.res.isNullOrEmpty()) {
                            if (type == 0) dataList.clear()
                            data.res.forEach { dataList.add(DynamicResBean(it, 0)) }
                            // dataList holds every page loaded so far, so it replaces the rows.
                            adapter?.setData(dataList)
                        } else if (type == 0) {
                            dataList.clear()
                            adapter?.setData(dataList)
                        }
                        // Visibility is worked out from the whole list after each successful
                        // response, not from the new page alone.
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
                }
                override fun onFailure(call: Call<ArticleListBean?>, t: Throwable) {
                    LogUtil.e("收藏列表请求失败：" + t.message)
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The request is sent after a 500 ms delay, and finishRefresh runs as soon as it is
        // queued, not when the response comes back.
        postDelayed({
            queryData(1, 0)
            refreshLayout.finishRefresh()
        }, 500)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed({
            val next = page + 1
            // With page 2 and countPage 3, page 3 is requested. With page 3 and countPage 3, the
            // layout is marked as having no more data.
            if (next <= countPage) queryData(next, 1)
            else refreshLayout.setNoMoreData(true)
            refreshLayout.finishLoadMore()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the loaded rows and the adapter reference when the screen is destroyed.
        dataList.clear()
        adapter = null
    }
}
