/*
 * Shows the user's redeemed card codes page by page and lets them redeem a new code. initData and
 * pull-to-refresh call queryData with loadType 0, which empties dataList and hands it to the
 * adapter again; load-more passes loadType 1, which appends the next page and only notifies the
 * adapter. A successful redemption in dataSubmit reloads page one. The fields page and countPage
 * change only on code-200 responses, and they limit which page load-more may request.
 */
package com.p.motion.ui.activity.my

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.CardExchangeBean
import com.p.motion.ui.adapter.my.CardExchangeAapter
import com.p.motion.ui.bean.CardExchangeItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * The activity is its own refresh and load-more listener, registered on the refresh layout in
 * initView.
 */
class CardExchangeActivity : AppActivity(), OnRefreshLoadMoreListener {

    private var adapter: CardExchangeAapter? = null

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_follow_refresh) }
    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_exchange) }
    private val noView: LinearLayout? by lazy { findViewById(R.id.ll_no) }
    private val cdkSnView: EditText? by lazy { findViewById(R.id.et_cdk_sn) }
    private val exchangeView: AppCompatButton? by lazy { findViewById(R.id.btn_exchange) }

    /**
     * Holds the items of every page loaded so far; only a loadType 0 query and onDestroy empty it.
     */
    private val dataList = ArrayList<CardExchangeItemBean>()

    /**
     * Last page number whose response came back with code 200; it starts at 1, matching the first
     * query.
     */
    private var page = 1
    /**
     * Holds data.count from the last successful response, and onLoadMore treats it as the highest
     * page number it may request.
     */
    private var countPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_card_exchange
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, CardExchangeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        adapter = CardExchangeAapter(this)

        rcvView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this)

        /*
        要求输入操作，立即执行兑换操作
         */
        exchangeView?.setOnClickListener {
            val cdkSn = cdkSnView?.text.toString()

            // Only an empty string is rejected here; a code made of spaces still goes to the
            // server.
            if (cdkSn.isNotEmpty()) {
                dataSubmit(cdkSn)
            } else ToastUtils.show("请先输入兑换码")

        }
    }

    override fun initData() {
        queryData(1, 0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun queryData(page: Int, loadType: Int){

        // The list is emptied when the request is sent, not when the response arrives, so a failed
        // first-page load leaves dataList empty.
        if (loadType == 0){
            dataList.clear()
        }

        val uId = MMKVUtils.getString("uid", "")

        val para = hashMapOf<String, Any>()
        // A missing uid is sent as an empty member_id rather than skipping the request.
        para["member_id"] = uId ?: ""
        para["page"] = page
        // Page size of 100, the same number onLoadMore compares the adapter count with.
        para["limit"] = 100

        BackstageServiceCreator
            .create(SolnoNexApi::class.java)
            .cdkList(para)
            .enqueue(object : Callback<CardExchangeBean>{
                override fun onResponse(call: Call<CardExchangeBean>, response: Response<CardExchangeBean>) {
                    // A response without a body is dropped silently, with no change to the list or
                    // the empty view.
                    val bean = response.body() ?: return

                    val status = bean.code
                    LogUtil.e("状态码："+ status)

                    if (status == 200){
                        // With code 200 the data object is assumed present; if it is null, the !!
                        // throws.
                        val list = bean.data!!.res

                        val totalCount = bean.data!!.count
                        LogUtil.e("count = $totalCount")
                        countPage = totalCount
                        // The page is advanced only here, so a load-more whose response fails is
                        // asked for again with the same page number next time.
                        this@CardExchangeActivity.page = page

                        if (list.isNotEmpty()){
                            LogUtil.e("datas = $list")

                            if (list.isNotEmpty()){
                                for (li in list){
                                    val type = li.type
                                    val time = li.use_time
                                    val num = li.num

                                    // Type 1 entries are beans; any other type is shown as
                                    // membership days, with num cut to a whole number.
                                    val title = if (type == 1){//展示的是豆子
                                        "卡密兑换-"+num+"个豆子"
                                    } else{//展示的是会员
                                        "卡密兑换-"+num.toDouble().toInt()+"天会员"
                                    }

                                    // If the date conversion returns null, the !! throws inside
                                    // the callback.
                                    val inTime = AppUtils.convertMillisToDate(time)!!

                                    val itemBean = CardExchangeItemBean(type, title, inTime)

                                    dataList.add(itemBean)
                                }
                            }
                        }

                        // When no item has been loaded, the empty view replaces the list.
                        if (dataList.size > 0){
                            if (loadType == 0){
                                adapter?.setData(dataList)
                            } else{
                                // The adapter holds dataList itself, so the new page is already in it.
                                adapter?.notifyDataSetChanged()
                            }

                            noView?.visibility = View.GONE
                            rcvView?.visibility = View.VISIBLE
                        } else{
                            noView?.visibility = View.VISIBLE
                            rcvView?.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<CardExchangeBean>, t: Throwable) {

                }
            })
    }

    /**
     * 执行兑换操作
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun dataSubmit(cdkSn: String){

        val uId = MMKVUtils.getString("uid", "")

        val para = hashMapOf<String, Any>()
        para["member_id"] = uId ?: ""
        para["cdk_sn"] = cdkSn

        BackstageServiceCreator
            .create(SolnoNexApi::class.java)
            .useCdk(para)
            .enqueue(object : Callback<BaseResponseBean>{
                override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                    // A missing body is sent to onFailure wrapped in an HttpException, so it is
                    // logged like a network error.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))

                    val status = bean.code
                    LogUtil.e("状态："+ status)

                    if (status == 200){
                        LogUtil.e("卡密兑换成功")

                        // Reloads from page one so the code just redeemed appears at the top of
                        // the refreshed list.
                        queryData(1, 0)
                    } else{
                        // Any non-200 status shows the server's message to the user.
                        ToastUtils.show(bean.msg)
                    }
                }

                override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                    LogUtil.e("请求异常："+ t)
                }
            })
    }

    /**
     * 随机填充数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun randomData() {

        for (i in 0..10) {
            val title: String = if (i % 2 == 0) {
                "完成订单"
            } else "积分兑换"

            val itemBean = CardExchangeItemBean(i, title, AppUtils.getDate())

            dataList.add(itemBean)
        }

        adapter?.setData(dataList)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The 1000 ms delay runs before the query; finishRefresh is called right after the request
        // is queued, not when its response arrives.
        postDelayed({

            adapter?.clearData()

            queryData(1, 0)

            this.refreshLayout?.finishRefresh()
        }, 1000)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed({

            this.refreshLayout?.finishLoadMore()

            adapter?.let {

                LogUtil.e("下拉加载")
                // Example: with page 2 and countPage 3, nextPage 3 is in 1..3 and is requested;
                // with page 3, nextPage 4 is out of range, so no request is sent.
                val nextPage = page + 1

                if (nextPage in 1..countPage) {
                    queryData(nextPage, 1)
                }

                // Compares the adapter's count with the page limit of 100; the resulting last-page
                // flag then sets the footer's no-more-data state.
                val belowLimit = it.count < 100
                it.setLastPage(!belowLimit)

                this.refreshLayout?.setNoMoreData(it.isLastPage)
            }
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter and the loaded items when the screen is destroyed.
        adapter = null

        dataList.clear()
    }
}
