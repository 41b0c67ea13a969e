/*
 * Shows the signed-in member's invitation records as date-stamped groups in a list, loaded page by
 * page from the backend inviteList call. initView connects the adapter, a touch interceptor and
 * the refresh and load-more listener, and initData then fetches page 1. Each successful response
 * can add one group to dataList, updates the page counters and the total shown in pDouView, and
 * switches between the list and the empty image. Pull-to-refresh clears the adapter and asks for
 * page 1 again. Load-more asks for the next page only while it stays within countPage, and the
 * response handler and onLoadMore share page and countPage.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.InviteListBean
import com.p.motion.ui.adapter.my.InvitaionRecordAapter
import com.p.motion.ui.bean.InvitaionRecordBean
import com.p.motion.ui.bean.InvitaionRecordItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @desc：邀请记录页面
 */
class InvitationRecordActivity : AppActivity(),OnRefreshLoadMoreListener {

    /**
     * Views are looked up lazily on first access, so they resolve only after the layout from
     * getLayoutId is set; findViewById gives null if the id is not in that layout.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.rl_follow_refresh)
    }
    /**
     * Created in initView and set to null in onDestroy, which is why the callbacks reach it
     * through safe calls.
     */
    private var adapter: InvitaionRecordAapter ?= null

    private val noDataView: ImageView? by lazy {
        findViewById(R.id.iv_no_data)
    }
    private val rcvView: RecyclerView? by lazy {
        findViewById(R.id.rcv_p_bean)
    }
    private val pDouView: TextView? by lazy {
        findViewById(R.id.tv_p_dou)
    }

    /**
     * Groups gathered across pages: each successful response with records adds one group, and
     * type-0 loads pass this list to the adapter.
     */
    private val dataList = mutableListOf<InvitaionRecordBean>()
    /**
     * Last page number that loaded successfully; onLoadMore asks for page + 1.
     */
    private var page = 1
    /**
     * Page count reported by the backend. Starting at 1, a load-more before any response computes
     * nextPage 2, which is outside 1..1, so no request is sent.
     */
    private var countPage = 1
    companion object {
        fun start(context: Context) {  //跳转页面
            context.startActivity(Intent(context, InvitationRecordActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invitation_record
    }

    override fun initView() {
        adapter = InvitaionRecordAapter(this)
        rcvView!!.adapter = adapter

        // 添加OnItemTouchListener处理滑动冲突
        rcvView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Returns true only when the touch lands on an item whose view is a
            // NestedRecyclerViewContainer whose inner list can scroll neither up nor down; the
            // outer list then takes the gesture, and otherwise the touch goes on to the child.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val childView = rv.findChildViewUnder(e.x, e.y)
                // The ViewHolder is read from the child's tag; a missing or different tag gives
                // null, so the touch is not intercepted.
                val vh = childView?.tag as? RecyclerView.ViewHolder
                // 嵌套RecyclerView容器内的列表无法上下滚动时，由外层拦截
                return vh?.itemView is InvitationRecordActivity.NestedRecyclerViewContainer &&
                        !vh.itemView.findViewById<RecyclerView>(R.id.rcv_p_bean)
                            .run { canScrollVertically(-1) || canScrollVertically(1) }
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // This activity handles both pull-to-refresh and load-more.
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        queryData(1,0)
    }

    private fun randomData() {  //生成测试数据
        for (i in 0 until 6) {
            // 1. 创建父容器数据列表
            val innerList = mutableListOf<InvitaionRecordItemBean>()

            // 2. 为每个父容器填充11条测试数据
            repeat(11) { index ->
                innerList.add(
                    InvitaionRecordItemBean(
                        imagePath = "",
                        name = "测试$index",
                        autograph = "这里是用户签名$index",
                        value = "10000"
                    )
                )
            }
            val innerBean =  InvitaionRecordBean(
                date = AppUtils.getData(),
                dataItemList = innerList
            )
            dataList.add(innerBean)
        }
        adapter?.setData(dataList)
    }


    /**
     * page is the page to request. type 0 replaces the adapter data with setData, and any other
     * value only calls notifyDataSetChanged. At most 100 records are asked for per request, and a
     * missing uid is sent as an empty member_id.
     */
    private fun queryData(page: Int, type: Int) {
        val uid = MMKVUtils.getString("uid", "")
        val params = HashMap<String, Any>()
        params["member_id"] = uid ?: ""
        params["page"] = page
        params["limit"] = 100
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .inviteList(params)
            .enqueue(object : Callback<InviteListBean> {
                override fun onResponse(
                    call: Call<InviteListBean?>,
                    response: Response<InviteListBean?>
                ) {
                    // A null body ends the callback with no change, and only code 200 updates
                    // state or views.
                    val body = response.body() ?: return
                    if (body.code == 200) {
                        val records = body.data.res
                        countPage = body.data.count
                        // page is stored only after a successful response, so after a failed
                        // load-more the next attempt asks for the same page again.
                        this@InvitationRecordActivity.page = page
                        val allCount = body.data.all_bean
                        pDouView?.text = allCount.toString()
                        LogUtil.e("count = $countPage")
                        LogUtil.e("datas = $records")

                        // A page with no records adds no group. Each record gets the fixed value
                        // "1000", and a null sign becomes an empty string. The group's date comes
                        // from AppUtils.getData() when the response arrives, not from the records.
                        if (!records.isEmpty()) {
                            val innerList = mutableListOf<InvitaionRecordItemBean>()
                            records.forEach {
                                innerList.add(InvitaionRecordItemBean(it.avatar, it.nick_name,it.sign ?: "", "1000"))
                            }
                            val innerBean =  InvitaionRecordBean(
                                date = AppUtils.getData(),
                                dataItemList = innerList
                            )
                            dataList.add(innerBean)
                        }
                        // The empty image appears only when dataList holds no groups at all, so an
                        // empty later page leaves earlier groups visible.
                        if (dataList.size > 0) {
                            if (type == 0 ) {  // 根据type选择适配器方法
                                adapter?.setData(dataList)  // 设置数据
                            } else{
                                adapter?.notifyDataSetChanged()  // 追加数据: the adapter holds dataList itself, so the new group is already in it
                            }

                            rcvView!!.visibility = View.VISIBLE
                            noDataView!!.visibility = View.GONE
                        } else {
                            noDataView!!.visibility = View.VISIBLE
                            rcvView!!.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<InviteListBean?>, t: Throwable) {

                }
            })
    }



    override fun onRightClick(view: View) {
        finish()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // After a 1000 ms delay, clears the adapter and asks for page 1 with type 0; finishRefresh
        // runs right after the request is queued, before its response arrives.
        postDelayed(Runnable {
            // 刷新逻辑
            adapter?.clearData()
            queryData(1, 0)
            this.refreshLayout?.finishRefresh()
        }, 1000) // 延迟1秒

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed(Runnable {
            // 根据适配器的数据量决定是否设置“无更多数据”状态
            val mRecyclerViewAdapter = adapter
            // The load-more indicator is closed before the next page is requested.
            this.refreshLayout?.finishLoadMore()
            if (mRecyclerViewAdapter != null) {
                val nextPage = page + 1
                // For example, with page 2 and countPage 3, page 3 is requested; with page 3 and
                // countPage 3, nextPage 4 is out of range and nothing is sent.
                if (nextPage in 1..countPage) {
                    queryData(nextPage, 1)
                }
                // The last-page flag comes from the adapter's count at this moment, before the
                // requested page arrives: 100 or more items means no more data.
                mRecyclerViewAdapter.setLastPage(mRecyclerViewAdapter.getCount() >= 100)

                // setNoMoreData(false) 表示还可以继续加载
                this.refreshLayout?.setNoMoreData(mRecyclerViewAdapter.isLastPage())
            }

        }, 1000) // 延迟1秒

    }

    override fun onDestroy() {
        super.onDestroy()
        dataList.clear()
        adapter = null
    }

    class NestedRecyclerViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : FrameLayout(
        context, attrs, defStyleAttr
    ) {
        val innerRecyclerView: RecyclerView by lazy { findViewById(R.id.rv_record_item) }
    }
}
