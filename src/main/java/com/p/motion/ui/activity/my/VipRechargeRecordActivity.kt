/*
 * Shows the member's VIP recharge history as a paged list with pull-to-refresh and load-more.
 * queryData requests one page of 20 records; its response either replaces dataList (type 0) or
 * appends to it (type 1), then updates the adapter and switches the empty-state views. page and
 * countPage change only on successful responses, and onLoadMore relies on them to decide whether
 * another page exists. Both gestures wait 500 ms before acting.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.VipRechargeLogBean
import com.p.motion.http.model.VipRechargeLogRe
import com.p.motion.ui.adapter.my.VipRechargeRecordAdapter
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 充值记录列表
 */
class VipRechargeRecordActivity : AppActivity(), OnRefreshLoadMoreListener {

    private var refreshLayout: SmartRefreshLayout? = null
    private val dataList: MutableList<VipRechargeLogRe> = ArrayList()
    private var adapter: VipRechargeRecordAdapter? = null
    private var rcvView: RecyclerView? = null
    private var noDataIv: ImageView? = null
    private var noDataTv: TextView? = null

    /**
     * page is the last page that loaded successfully; countPage is the total page count from the
     * response, starting at 1 so a load-more before any response finds no next page.
     */
    private var page = 1
    private var countPage = 1

    override fun getLayoutId(): Int = R.layout.activity_vip_recharge_record

    override fun initView() {
        rcvView = findViewById(R.id.rcv_recharge)
        noDataIv = findViewById(R.id.iv_no_data)
        noDataTv = findViewById(R.id.tv_no_data)
        adapter = VipRechargeRecordAdapter(this)
        // The !! throws if the layout has no rcv_recharge view.
        rcvView!!.adapter = adapter
        refreshLayout = findViewById(R.id.rl_recharge_refresh)
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        // The first load asks for page 1 in replace mode.
        queryData(1, 0)
    }

    /**
     * refreshOrLoadType 0 replaces the list and 1 appends to it.
     */
    private fun queryData(pageParam: Int, refreshOrLoadType: Int) {
        val memberId = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = memberId ?: ""
        params["page"] = pageParam
        params["limit"] = 20   // 每页20条

        BackstageServiceCreator.create(SolnoNexApi::class.java).vipRechargeLog(params)
            .enqueue(object : Callback<VipRechargeLogBean> {
                override fun onResponse(
                    call: Call<VipRechargeLogBean>, response: Response<VipRechargeLogBean>
                ) {
                    // A null body, a non-200 code or null data returns without touching page,
                    // countPage or the list, so a later load-more asks for the same next page
                    // again.
                    val body = response.body() ?: return
                    if (body.code == 200) {
                        val bean = body.data ?: return
                        // 接口返回字段是 count
                        countPage = bean.count
                        page = pageParam
                        LogUtil.e("充值记录 count=$countPage，当前页=$pageParam，条数=${bean.res.size}")

                        // An empty page leaves dataList untouched in both modes.
                        if (bean.res.isNotEmpty()) {
                            if (refreshOrLoadType == 0) dataList.clear()
                            dataList.addAll(bean.res)
                        }

                        if (dataList.isNotEmpty()) {
                            if (refreshOrLoadType == 0) adapter?.setData(dataList)
                            else adapter?.notifyDataSetChanged() // the adapter holds dataList itself, so the new page is already in it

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

                override fun onFailure(call: Call<VipRechargeLogBean>, t: Throwable) {
                    LogUtil.e("充值记录请求失败：" + t.message)
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The 500 ms delay comes before the request; finishRefresh then runs right after enqueue,
        // not after the response arrives.
        postDelayed({
            queryData(1, 0)
            refreshLayout.finishRefresh()
        }, 500)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed({
            val nextPage = page + 1
            // For example, with page=2 and countPage=2, nextPage=3 is greater than 2, so no request is
            // made and the footer is marked as having no more data.
            if (nextPage <= countPage) {
                queryData(nextPage, 1)
            } else {
                // Only the footer state changes here; page and countPage stay as they are.
                refreshLayout.setNoMoreData(true)
            }
            refreshLayout.finishLoadMore()
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A response that arrives after this finds an empty list and a null adapter, so the
        // adapter calls in queryData are skipped.
        dataList.clear()
        adapter = null
    }

    companion object {
        fun start(context: Context) {
            // No extras are needed, because the member id is read from MMKV each time a page is
            // queried.
            context.startActivity(Intent(context, VipRechargeRecordActivity::class.java))
        }
    }
}
