/*
 * Shows a paged list of members, either the people the stored user follows or that user's fans,
 * depending on the startType passed through start(). initData reads startType, sets the title and
 * requests page 1. Each successful response maps its rows into FollowItemBean entries, appends
 * them to dataList and stores the page number and the server's count. It then hands the list to
 * the adapter or notifies it, and switches between the recycler and the empty-state image.
 * Pull-to-refresh empties the adapter and reloads page 1 after a one-second delay, and load-more
 * asks for page + 1 while that stays within countPage.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.UseCdkBean
import com.p.motion.ui.adapter.my.FollowAapter
import com.p.motion.ui.bean.FollowItemBean
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

class FollowActivity : AppActivity(),OnRefreshLoadMoreListener{

    companion object{
        /**
         * A startType of 0 selects the follow list and any other value selects the fans list;
         * initData reads it back under the same "startType" key.
         */
        fun start(context: Context, startType: Int) {
            val intent = Intent(context, FollowActivity::class.java)
            intent.putExtra("startType", startType)
            context.startActivity(intent)
        }
    }

    /**
     * These are resolved lazily on first access, so the lookup happens when initView or a callback
     * first touches them rather than at construction.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_follow_refresh) }
    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_follow) }
    private val noDataView: ImageView? by lazy { findViewById(R.id.iv_no_data) }

    private var adapter: FollowAapter?=null
    private var startType = 0
    private val dataList = ArrayList<FollowItemBean>()
    /**
     * This is the last page that came back with code 200; a failed request leaves it unchanged, so
     * the next load-more asks for the same page number again.
     */
    private var page = 1
    /**
     * This holds the response's count as given and caps page numbers in onLoadMore: with count 3
     * and page 3, no further request is made.
     */
    private var countPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_follow
    }

    override fun initView() {
        adapter = FollowAapter(this)
        rcvView?.adapter=adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        // An Intent without this extra falls back to 0 and shows the follow list.
        startType = intent.getIntExtra("startType", 0)
        titleBar?.setTitle(getString(if (startType == 0)R.string.me_text_1 else R.string.me_text_2))
        refreshFollow()
    }

    /**
     * The shared list is emptied before page 1 is requested; type 0 makes the callback call
     * setData instead of only notifying the adapter.
     */
    private fun refreshFollow() {
        dataList.clear()
        if (startType == 0) {
            queryFollowData(1, 0)
        }else{
            queryFansData(1, 0)
        }
    }

    /**
     * type 0 means a first or refreshed load and 1 means appending the next page; the callback
     * uses it only to choose between setData and notifyDataSetChanged.
     */
    private fun queryFollowData(page: Int, type: Int) {
        val uid = MMKVUtils.getString("uid", "")
        val params = HashMap<String, Any>()
        // A missing uid is sent as an empty string rather than left out of the parameters.
        params["member_id"] = uid ?: ""
        params["page"] = page
        params["limit"] = 10
        BackstageServiceCreator.create(SolnoNexApi::class.java).followList(params).enqueue(object :Callback<UseCdkBean>{
            override fun onResponse(call: Call<UseCdkBean>, response: Response<UseCdkBean>) {
                // A non-200 code or HTTP status, like onFailure, leaves the list and both views unchanged.
                val body = response.body() ?: return
                if (body.code == 200) {
                    val res = body.data!!.res
                    val count = body.data!!.count
                    countPage = count
                    // The qualifier writes the activity's field, because the parameter of the same
                    // name shadows it.
                    this@FollowActivity.page = page
                    LogUtil.e("count = ${count}")
                    if (res.isNotEmpty()) {
                        LogUtil.e("datas = ${res}")
                        if (res.isNotEmpty()) {
                            res.forEach {
                                val memberId = it.member_id
                                // Null text fields become empty strings here, while queryFansData
                                // passes them through unchanged.
                                val nickName = it.nick_name ?: ""
                                val avatar = it.avatar ?: ""
                                val sign = it.sign ?: ""
                                val fb = FollowItemBean(memberId, startType, avatar, nickName, sign)
                                dataList.add(fb)
                            }
                        }
                    }
                    // This tests the accumulated list rather than this page alone, so an empty
                    // later page keeps the rows already shown.
                    if (dataList.size > 0) {
                        if (type == 0) {
                            adapter?.setData(dataList)
                        } else {
                            // The adapter holds dataList itself, so the new page is already in it.
                            adapter?.notifyDataSetChanged()
                        }
                        rcvView!!.visibility = View.VISIBLE
                        noDataView!!.visibility = View.GONE
                    } else {
                        noDataView!!.visibility = View.VISIBLE
                        rcvView!!.visibility = View.GONE
                    }
                }
            }

            // A failure has no effect here; the refresh and load-more indicators were already
            // finished by their own handlers.
            override fun onFailure(call: Call<UseCdkBean>, t: Throwable) {
            }

        })
    }

    /**
     * This mirrors queryFollowData but calls fansList and copies nickname, avatar and sign without
     * replacing nulls.
     */
    private fun queryFansData(page: Int, type: Int) {
        val uid = MMKVUtils.getString("uid", "")
        val params = HashMap<String, Any>()
        params["member_id"] = uid ?: ""
        params["page"] = page
        params["limit"] = 10
        BackstageServiceCreator.create(SolnoNexApi::class.java).fansList(params).enqueue(object :Callback<UseCdkBean>{
            override fun onResponse(call: Call<UseCdkBean>, response: Response<UseCdkBean>) {
                val body = response.body() ?: return
                if (body.code == 200) {
                    val res = body.data!!.res
                    val count = body.data!!.count
                    countPage = count
                    this@FollowActivity.page = page
                    LogUtil.e("count = ${count}")
                    if (res.isNotEmpty()) {
                        LogUtil.e("datas = ${res}")
                        if (res.isNotEmpty()) {
                            res.forEach {
                                val memberId = it.member_id
                                val nickName = it.nick_name
                                val avatar = it.avatar
                                val sign = it.sign
                                val fb = FollowItemBean(memberId, startType, avatar, nickName, sign)
                                dataList.add(fb)
                            }
                        }
                    }
                    if (dataList.size > 0) {
                        if (type == 0) {
                            adapter?.setData(dataList)
                        } else {
                            // The adapter holds dataList itself, so the new page is already in it.
                            adapter?.notifyDataSetChanged()
                        }
                        rcvView!!.visibility = View.VISIBLE
                        noDataView!!.visibility = View.GONE
                    } else {
                        noDataView!!.visibility = View.VISIBLE
                        rcvView!!.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(call: Call<UseCdkBean>, t: Throwable) {
            }

        })
    }

    /**
     * finishRefresh runs right after the request is enqueued, so the indicator stops before the
     * new data arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        postDelayed({
            adapter?.clearData()
            refreshFollow()
            this@FollowActivity.refreshLayout?.finishRefresh()
        },1000)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed({
            this@FollowActivity.refreshLayout?.finishLoadMore()
            adapter?.let { adapter ->
                LogUtil.e("下拉加载")
                // With page 2 and countPage 5 this requests page 3; with page 5 and countPage 5,
                // nextPage is 6 and nothing is requested.
                val nextPage = page + 1
                if (nextPage <= countPage && nextPage > 0) {
                    if (startType == 0) {
                        queryFollowData(nextPage, 1)
                    } else {
                        queryFansData(nextPage, 1)
                    }
                }
                // Stop offering more once the list holds 100 or more entries
                adapter.isLastPage = adapter.count >= 100
                // This uses adapter.count as it stands now, before the page just requested has
                // arrived, so the 100-entry limit takes effect one load-more late.
                this@FollowActivity.refreshLayout?.setNoMoreData(adapter.isLastPage)
            }
        },1000)
    }

    /**
     * Fills dataList with 201 placeholder entries, since 0..200 includes both ends, and passes
     * them to the adapter with setData.
     */
    private fun randomData() {
        dataList.clear()
        for (i in 0..200) {
            val fb = FollowItemBean(i,startType,"","张三 $i","签名 $i")
            dataList.add(fb)
        }
        adapter?.setData(dataList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the list here also empties what the adapter shows, because the adapter keeps
        // the same dataList object.
        dataList.clear()
    }
}
