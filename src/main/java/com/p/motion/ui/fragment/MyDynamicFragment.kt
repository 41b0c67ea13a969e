/*
 * Lists forum posts tied to one member, ten per page, with pull-to-refresh and load-more. initView
 * registers with EventBus and attaches the adapter and the refresh listener; initData reads the
 * arguments, resets to page 1 and calls submit. submit queries the forum list, wraps each returned
 * row in a DynamicResBean and appends it to dataBeans. It then either replaces the adapter's
 * content with all of dataBeans on refresh, or appends just the new page on load-more. A
 * PostingUpdatesEvent reloads from page 1, and onDestroyView undoes the EventBus registration made
 * in initView.
 */
package com.p.motion.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.bean.ArticleListBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.ui.adapter.my.DynamicAdapter
import com.p.motion.ui.bean.DynamicResBean
import com.p.motion.ui.event.PostingUpdatesEvent
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @description: 我的帖子
 */
class MyDynamicFragment : TitleBarFragment<HomePageActivity>(), OnRefreshLoadMoreListener {
    // Looked up on the current view each time: the pager destroys and recreates the view while
    // this fragment lives on.
    private val refreshLayout: SmartRefreshLayout?
        get() = view?.findViewById<SmartRefreshLayout>(R.id.rl_follow_refresh)

    /**
     * Resolved afresh from the current view on each access, like refreshLayout.
     */
    private val rv1: RecyclerView?
        get() = view?.findViewById<RecyclerView>(R.id.rv1)

    /**
     * 发布按钮
     */
    private val releaseBtnView: ImageView?
        get() = view?.findViewById<ImageView>(R.id.releaseBtn)

    //列表适配器
    private var adapter: DynamicAdapter? = null

    /**
     * 动态类型，传给 DynamicResBean
     */
    private var startDynamicType: Int = 0

    /**
     * 0：按 info_member_id 查询    其他：按 look_member_id 查询
     */
    private var startType: Int = 0

    //已加载的数据
    private var dataBeans: MutableList<DynamicResBean> = mutableListOf()

    //查看的用户 id
    private var uid = "0"

    /**
     * page is the last page requested; countPage is the page count from the latest response and
     * caps load-more.
     */
    private var page = 1
    private var countPage = 1

    companion object {

        /**
         * Both values go into the arguments and are read back by the same keys in initData.
         */
        @JvmStatic
        fun newInstance(memberId: String, startType: Int): MyDynamicFragment {
            val myDynamicFragment = MyDynamicFragment()
            val args = Bundle()
            args.putString("member_id", memberId)
            args.putInt("startType", startType)
            myDynamicFragment.arguments = args
            return myDynamicFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_dynamic
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        adapter = DynamicAdapter(requireContext())
        rv1?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        // Visibility follows the stored "startDynamicType" preference, not the field of the same
        // name.
        if (MMKVUtils.getInt("startDynamicType", 0) == 0) {
            releaseBtnView?.visibility = View.VISIBLE
        } else {
            releaseBtnView?.visibility = View.GONE
        }

        // Without a member_id argument the query uses "0".
        uid = getString("member_id") ?: "0"
        startType = getInt("startType", 0)

        dataBeans.clear()
        page = 1
        submit(1, 0)
    }

    private fun submit(
        page: Int,   //页数
        type: Int,   //0:刷新状态  1：下拉加载状态
    ) {
        // If the stored uid comes back null, toString sends the text "null" as member_id.
        val memberId: String? = MMKVUtils.getString("uid", "")

        var params: MutableMap<String, Any> = HashMap()
        params["page"] = page
        params["limit"] = 10
        params["member_id"] = memberId.toString()

        // startType 0 sends the viewed member as info_member_id; any other value sends the same id
        // as look_member_id.
        if (startType == 0) {
            params["info_member_id"] = uid
        } else {
            params["look_member_id"] = uid
        }

        /*发送请求*/
        BackstageServiceCreator.create<SolnoNexApi>().forumList(params)
            .enqueue(object : Callback<ArticleListBean?> {
                override fun onResponse(
                    call: Call<ArticleListBean?>,
                    response: Response<ArticleListBean?>
                ) {
                    val body = response.body() ?: return
                    if (body.code == 200) {
                        val data = body.data
                        LogUtil.e("接收到的动态数据：" + data)

                        countPage = data.count.toInt()
                        val res = data.res

                        // 本页新数据的集合
                        val newDataset = mutableListOf<DynamicResBean>()

                        for (i in 0 until res.size) {
                            val article =
                                DynamicResBean(res[i], startDynamicType)
                            // 转换成 DynamicResBean 并添加到两个集合
                            dataBeans.add(article)
                            newDataset.add(article)
                        }
                        // dataBeans holds every loaded row, so a refresh can set it whole, while
                        // load-more adds only newDataset so rows already in the adapter are not
                        // repeated.
                        if (type == 0) {
                            adapter?.setData(dataBeans)
                        } else {
                            adapter?.addData(newDataset)
                        }

                    } else {
                        LogUtil.e("上传数据失败：" + body.msg)
                    }
                }

                override fun onFailure(call: Call<ArticleListBean?>, t: Throwable) {
                    LogUtil.e("上传图片失败！" + t)
                }
            })

    }

    @Suppress("DEPRECATION")
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // After a one-second delay the list is emptied and page 1 requested; finishRefresh runs as
        // soon as the request is queued, not when it answers.
        postDelayed({
            adapter?.clearData()
            dataBeans.clear()

            page = 1
            submit(1, 0)
            this.refreshLayout?.finishRefresh()
        }, 1000)
    }

    @Suppress("DEPRECATION")
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Asks for the next page only while it stays within countPage: with page 2 and countPage 3
        // it requests page 3, with page 3 nothing is sent.
        postDelayed({
            this.refreshLayout?.finishLoadMore() //结束加载更多
            adapter?.let { data ->
                LogUtil.e("下拉加载")
                val nextPage = page + 1
                if (nextPage <= countPage && nextPage > 0) {
                    page = nextPage
                    submit(nextPage, 1)
                }
                // The no-more-data state follows the adapter's count reaching 100, independent of
                // countPage.
                data.isLastPage = data.count >= 100
                this.refreshLayout?.setNoMoreData(data.isLastPage)
            }
        }, 1000)
    }

    /**
     * Delivered on the main thread; reloads the whole list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun PostingUpdatesEvent(postingUpdatesEvent: PostingUpdatesEvent) {
        LogUtil.e("刷新帖子列表")
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataBeans.clear()
        adapter = null
        // Pairs with the register call in initView, so a rebuilt view can register again without
        // EventBus rejecting a second registration.
        EventBus.getDefault().unregister(this)
    }
}
