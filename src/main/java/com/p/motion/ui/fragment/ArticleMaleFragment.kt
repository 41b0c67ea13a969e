package com.p.motion.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.widget.view.SwitchButton
import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.NewsListBean
import com.p.motion.http.model.NewsListRe
import com.p.motion.ui.activity.home.ArticleDetailsActivity
import com.p.motion.ui.activity.home.ArticleListActivity
import com.p.motion.ui.adapter.home.ArticleAdapter
import com.p.motion.utils.LogUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Article list for sex 2. It loads pages from articleIndex and supports pull-to-refresh and
 * load-more.
 */
class ArticleMaleFragment : TitleBarFragment<ArticleListActivity>(),SwitchButton.OnCheckedChangeListener,
    OnRefreshLoadMoreListener {
    private var adapter: ArticleAdapter?=null
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_article_refresh) }
    private val rvNewsView: RecyclerView? by lazy { findViewById(R.id.rv_article) }
    private val noDataView: ImageView? by lazy { findViewById(R.id.iv_no_data) }
    private val dataList: MutableList<NewsListRe> = ArrayList()
    private var page = 1//默认开始下标
    private var countPage: Int = 1//分页总数

    companion object {

        /**
         * Arguments hold an empty Bundle; nothing in this fragment reads them.
         */
        fun newInstance(): ArticleMaleFragment {
            val fragment = ArticleMaleFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_article
    }

    override fun initView() {
        adapter= ArticleAdapter(requireContext())
        // A tap opens the detail screen with the id of the item at that adapter position.
        adapter!!.setOnItemClickListener { recyclerView, itemView, position ->
            //前往对应详情
            ArticleDetailsActivity.start(requireContext(), adapter?.data?.get(position)?.id)
        }
        rvNewsView?.adapter=adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this);
    }

    override fun initData() {
        // Type 0 makes the response replace the adapter data instead of being added to it.
        getArticleData(1,0)
    }
    /**
     * 获取文章数据
     */
    private fun getArticleData(page:Int=1,type: Int,) {
        //sex:1.妈妈 2.爸爸
        val map = HashMap<String, Any>()
        map["sex"] = 2
        map["limit"] = 100 //每页条数
        map["page"] = page //第几页
        map["ar_type"] = 2 //分类
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .articleIndex(map)
            .enqueue(object : Callback<NewsListBean> {
            override fun onResponse(
                call: Call<NewsListBean>,
                response: Response<NewsListBean>
            ) {
                //成功回调
                val body = response.body() ?: return
                if (body.code == 200) {
                    //正确请求
                    val data = body.data
                    LogUtil.e("接收资讯数据：$data")
                    val re = data.res
                    // The server's page count is the limit onLoadMore checks before asking for
                    // another page.
                    countPage = data.count
                    LogUtil.e("列表数据大小：" + re)
                    // Each response is appended to dataList, which onDestroyView empties, and a refresh
                    // too: adapter.clearData() clears dataList, the list the adapter holds.
                    re.forEach { dataList.add(it) }
                    if (dataList.size > 0) {
                        // Type 0 sets the whole list on the adapter. The adapter keeps dataList itself,
                        // so any other type only redraws it with the added page.
                        if(type==0){
                            adapter?.data = dataList
                        }else{
                            adapter?.notifyDataSetChanged()
                        }
                        rvNewsView!!.visibility=View.VISIBLE
                        noDataView!!.visibility=View.GONE
                    } else {
                        noDataView!!.visibility=View.VISIBLE
                        rvNewsView!!.visibility=View.GONE
                    }
                }
            }

            override fun onFailure(call: Call<NewsListBean>, t: Throwable) {
                //失败回调
                LogUtil.e("获取资讯数据失败！$t")
            }
        })
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts whatever the base class decides for the status bar.
        return !super.isStatusBarEnabled()
    }

    /**
     * [SwitchButton.OnCheckedChangeListener]
     */
    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        toast(checked)
    }
    /**
     * [OnRefreshListener]
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // After 1000 ms the adapter is emptied and page 1 is requested again. finishRefresh runs
        // once the request is queued, not when it returns.
        postDelayed({

            adapter?.clearData()
            page = 1
            getArticleData(1,0)
            this.refreshLayout?.finishRefresh()
        }, 1000)
    }

    /**
     * [OnLoadMoreListener]
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        postDelayed({
            this.refreshLayout?.finishLoadMore()
            adapter?.let {
                LogUtil.e("下拉加载")
                // Requests page + 1, and moves page on to it, only while that stays within
                // countPage and page is not negative.
                if (page + 1 <= countPage && page >= 0) {
                    getArticleData(++page,1)
                }
                // Marks the last page once page reaches countPage. The refresh layout is then told
                // there is no more data.
                it.isLastPage = page >= countPage
                // 通过刷新控件设置没有更多的数据
                this.refreshLayout?.setNoMoreData(it.isLastPage)
            }

        }, 1000)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter and empties the list, so a recreated view starts with no items.
        adapter=null
        dataList.clear()
    }
}
