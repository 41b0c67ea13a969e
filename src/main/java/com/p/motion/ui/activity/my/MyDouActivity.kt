/*
 * Shows the signed-in member's bean balance and a paged list of bean records from the backend,
 * with pull-to-refresh and load-more. initData and both refresh callbacks go through queryData. It
 * enqueues a request and, in its callback, appends parsed rows to dataList, sets the balance text,
 * and either replaces the adapter's data or notifies it. page holds the last page requested:
 * refresh resets it to 1 and load-more increments it before asking. onDestroy empties the list and
 * drops the adapter.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.MyDouBean
import com.p.motion.ui.adapter.my.MyDouAapter
import com.p.motion.ui.bean.MyDouItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyDouActivity : AppActivity(), OnRefreshLoadMoreListener {


    /**
     * Views are resolved lazily on first access and cached afterwards, so each findViewById runs
     * at most once.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_follow_refresh) }
    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_dou) }

    private val beanBalanceView: TextView? by lazy { findViewById(R.id.tv_bean_balance) }
    private val noDataView: ImageView? by lazy { findViewById(R.id.iv_no_data) }

    private var adapter: MyDouAapter? = null

    /**
     * Accumulates rows from every page requested since the screen opened; queryData only ever
     * appends to it.
     */
    private val dataList: MutableList<MyDouItemBean> = mutableListOf()
    /**
     * Number of the last page requested; the first request uses 1.
     */
    private var page = 1
    /**
     * Holds the count field of the last successful response, or 1 when the response carries none.
     */
    private var countPage = 1

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyDouActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_dou
    }

    override fun initView() {
        adapter = MyDouAapter(this)
        rcvView?.adapter = adapter
        rcvView?.layoutManager = WrapContentLinearLayoutManager(this)

        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        queryData(page, 0)
    }

    /**
     * Fills dataList with eleven placeholder rows (i from 0 to 10) that alternate between the two
     * titles and icons, each dated by AppUtils.getDate with amount 100, then hands them to the
     * adapter.
     */
    private fun randomData() {
        for (i in 0..10) {
            val title = if (i%2 == 0) "完成订单" else "积分兑换"
            val resId = if (i%2 == 0) R.mipmap.icon_order_form else R.mipmap.icon_commodity
            val bean = MyDouItemBean(resId, title, AppUtils.getDate(), "100")
            dataList.add(bean)
        }

        adapter?.setData(dataList)
    }

    /**
     * 获取数据
     */
    private fun queryData(currentPage: Int, loadType: Int) {
        // loadType 0 (first load or refresh) hands the list to setData; any other value hands it to
        // addData. Each request asks for up to 100 rows.
        val memberId = MMKVUtils.getString("uid", "")
        val map = mutableMapOf<String, Any>()
        map["member_id"] = memberId ?: ""
        map["page"] = currentPage
        map["limit"] = 100
        // The request is asynchronous: queryData returns before any rows arrive, and all view
        // updates happen in the callback below.
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .myBeanList(map)
            .enqueue(object : Callback<MyDouBean> {
                override fun onResponse(call: Call<MyDouBean>, response: Response<MyDouBean>) {
                    // body() is null for non-2xx responses, which leave the list as it was.
                    val bean = response.body() ?: return
                    // code is the backend's own status inside a parsed body; any other value
                    // leaves the list, balance and views untouched.
                    if (bean.code == 200) {
                        val datas = bean.data?.res
                        countPage = bean.data?.count ?: 1
                        val beanBalance = bean.data?.bean_balance
                        beanBalanceView?.text = beanBalance
                        LogUtil.e("count = $countPage")
                        datas?.let {
                            LogUtil.e("datas = $datas")
                            if (datas.isNotEmpty()) {
                                for (da in datas) {
                                    // id   1完成订单，2兑换商品
                                    val type = da.type
                                    val addTime = da.add_time
                                    val direction = da.direction   // 对应1是+ 2是-
                                    val bdNum = da.num
                                    // Direction 1 gives a plus sign and any other value a minus,
                                    // so num 12 with direction 2 becomes "-12", parses to -12.0f
                                    // and formats as "-12.0". String.format uses the default
                                    // locale's decimal separator, and a num that is not numeric
                                    // makes toFloat throw.
                                    val signedNum = "${if(direction == 1) "+" else "-"}${bdNum}"
                                    val fl = signedNum.toFloat()
                                    val numFormat = String.format("%.1f", fl)
                                    val title = da.title
                                    val resId = if (type == 1) R.mipmap.icon_order_form else R.mipmap.icon_commodity
                                    val itemBean = MyDouItemBean(resId, title, AppUtils.convertMillisToDate(addTime)!!, numFormat)
                                    dataList.add(itemBean)
                                }
                            }
                        }
                        // The check is on the accumulated list, so a later page with no rows still
                        // leaves earlier rows shown; the empty image appears only when nothing has
                        // been collected at all.
                        if (dataList.size > 0) {
                            if (loadType == 0) {
                                adapter?.setData(dataList)
                            }else {
                                // The adapter holds dataList itself, so the new page is already in it.
                                adapter?.notifyDataSetChanged()
                            }

                            rcvView!!.visibility = View.VISIBLE
                            noDataView!!.visibility = View.GONE
                        }else {
                            noDataView!!.visibility = View.VISIBLE
                            rcvView!!.visibility = View.GONE
                        }

                    }
                }

                override fun onFailure(call: Call<MyDouBean>, t: Throwable) {
                }

            })
    }

    /**
     * After a one-second delay this clears the adapter, resets page to 1 and requests with
     * loadType 0. finishRefresh runs right after the request is enqueued, so the spinner stops
     * before the response arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        postDelayed({
            adapter?.clearData()
            page = 1
            queryData(page, 0)
            this.refreshLayout?.finishRefresh()
        }, 1000)
    }

    /**
     * page advances before the request, so the first load-more asks for page 2; the footer is
     * finished as soon as the request is enqueued, not when rows arrive.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page +=1
        queryData(page, 1)
        refreshLayout.finishLoadMore()
    }

    /**
     * A response arriving after this finds adapter null, so its adapter calls are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataList.clear()
        adapter = null
    }
}
