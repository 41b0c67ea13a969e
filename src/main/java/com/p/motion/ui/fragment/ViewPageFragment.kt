/*
 * Shows one category of community posts as a paged list, with sort tabs, likes, a photo preview
 * grid and deletion of the user's own posts. The arguments param1, param2 and sex give the
 * category id, the tab title and the value sent as sex. initView reads the user id, builds the
 * list and wires the tabs and refresh controls, and initData reads the arguments and loads. Every
 * load goes through submit, which sends the shared page, order and type_id, then replaces
 * dataBeans for page 1 or appends to it for later pages. A CommunitySearchEvent filters the
 * already loaded posts into searchResults without a request.
 */
package com.p.motion.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.p.motion.R
import com.p.motion.adapter.BaseRecyclerAdapter
import com.p.motion.adapter.RecyclerViewHolder
import com.p.motion.aop.SingleClick
import com.p.motion.app.TitleBarFragment
import com.p.motion.bean.ArticleListBean
import com.p.motion.bean.BaseBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.dynamic.CommunityListActivity
import com.p.motion.ui.activity.dynamic.DiscussDetailActivity
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.ui.event.CommunitySearchEvent
import com.p.motion.utils.DateTimeUtil
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VipBadgeUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Argument keys; newInstance and the getString calls spell the same keys as literals.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_PARAM3 = "sex"

class ViewPageFragment : TitleBarFragment<CommunityListActivity>(){
    /**
     * Bound to dataBeans, or to searchResults while a search is shown; its click handlers index
     * dataBeans.
     */
    private var mArticleAdapter: BaseRecyclerAdapter<ArticleListBean.DataBean.ResBean?>? = null
    /**
     * Replaced on every row bind, so it refers only to the grid of the row bound last.
     */
    private var mPhotoAdapter : BaseRecyclerAdapter<String>? = null
    /**
     * Signed-in user id from MMKV, set in initView; compared with a post's member_id to pick the
     * own home page and to allow deletion.
     */
    var uid : String = ""
    /**
     * Comes from param1 and defaults to "1"; order holds "1", "2" or "3" as picked on rg1.
     */
    var type_id= "1"
    var order = "1"
    /**
     * Page last requested; refresh resets it to 1 and load-more raises it before submit.
     */
    private var page = 1
    private var countPage = 10
    private var dataBeans: MutableList<ArticleListBean.DataBean.ResBean?> = java.util.ArrayList()
    private var searchResults: MutableList<ArticleListBean.DataBean.ResBean?> = java.util.ArrayList()

    /**
     * Each lazy lookup runs on first access and its result is kept for every later use.
     */
    private val srlRefresh: SmartRefreshLayout? by lazy { findViewById(R.id.srlRefresh) }
    private val rg1: RadioGroup? by lazy { findViewById(R.id.rg1) }
    private val rv1: RecyclerView? by lazy { findViewById(R.id.rv1) }
    private val noDataView: ImageView? by lazy { findViewById(R.id.iv_no_data) }
    /**
     * Taken from the sex argument; sent with each list request and forwarded to
     * DiscussDetailActivity.
     */
    private var sex : String = "1"
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String,sex:String) =
            ViewPageFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                    putString("sex",sex)
                }
            }
    }
    override fun getLayoutId() = R.layout.fragment_view_page
    @SingleClick
    override fun onClick(view: View) {

    }
    override fun initView() {
        uid =MMKVUtils.getString("uid","").toString()
        LogUtil.e("用户ID: $uid")

        initArticleList()

        // Each tab empties the list and the adapter, switches order and reloads with the current
        // page.
        rg1?.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb1 -> {
                    dataBeans.clear()
                    this.order = "1"
                    mArticleAdapter?.setData(dataBeans)
                    submit()
                }
                R.id.rb2 -> {
                    dataBeans.clear()
                    this.order = "2"
                    mArticleAdapter?.setData(dataBeans)
                    submit()
                }
                R.id.rb3 -> {
                    dataBeans.clear()
                    this.order = "3"
                    mArticleAdapter?.setData(dataBeans)
                    submit()
                }
                else -> {}
            }

        }

        EventBus.getDefault().register(this)
        // Load-more stays allowed when the list does not fill the screen; submit turns it off when
        // nothing is loaded.
        srlRefresh?.setRefreshFooter(ClassicsFooter(context))
        srlRefresh?.setEnableLoadMore(true)
        srlRefresh?.setEnableLoadMoreWhenContentNotFull(true)
        // A pull-to-refresh restarts from page 1 with an empty list.
        srlRefresh?.setOnRefreshListener {
            page = 1
            dataBeans.clear()
            submit()
        }
        // page is raised before the request, and submit then appends that page to dataBeans.
        srlRefresh?.setOnLoadMoreListener {
            page++
            submit()
        }

    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume with the current page and order, so coming back to this screen
        // reloads the rows.
        submit()
    }

    private fun initArticleList(){
        rv1?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mArticleAdapter = object : BaseRecyclerAdapter<ArticleListBean.DataBean.ResBean?>(context, null) {
            override fun getItemLayoutId(viewType: Int) = R.layout.item_article_list
            override fun bindData(
                holder: RecyclerViewHolder?,
                position: Int,
                item: ArticleListBean.DataBean.ResBean?
            ) {
                if (holder != null) {
                    // Loads the avatar center-cropped; context is asserted non-null, so binding
                    // needs the fragment attached.
                    Glide.with(this@ViewPageFragment.context!!).load(item?.avatar).centerCrop().into(holder.getImageView(R.id.ivAvatar))

                    // With no stored uid the avatar does nothing; the user's own avatar opens
                    // HomePageActivity in mode 0, anyone else's in mode 1 with that member's id,
                    // and a non-numeric id makes parseInt throw.
                    holder.getImageView(R.id.ivAvatar)?.setOnClickListener {
                        if (uid.isNotEmpty()){
                            if (uid==item?.member_id.toString()){
                                //跳转到个人首页
                                HomePageActivity.start(requireContext(),0,Integer.parseInt(uid))
                            }else{
                                //跳转到他人个人首页
                                if (item != null) {
                                    item.member_id?.let {
                                        HomePageActivity.start(requireContext(),1,Integer.parseInt(it))
                                    }
                                }
                            }
                        }
                    }

                    // A missing vip_type counts as 0; black is the name colour passed in.
                    val vipType = item?.vip_type ?: 0
                    VipBadgeUtils.render(holder.getImageView(R.id.iv_vip), vipType)
                    VipBadgeUtils.applyNameColor(
                        holder.getTextView(R.id.tvName),
                        vipType,
                        ContextCompat.getColor(this@ViewPageFragment.context!!, R.color.black)
                    )
                    holder.getTextView(R.id.tvName).text = item?.nick_name
                    holder.getTextView(R.id.tv_level).text = "Lv"+item?.level
                    val timestamp = item?.add_time
                    // add_time is in seconds and multiplied by 1000 for the formatter, so 60
                    // becomes 60000 milliseconds; a null add_time throws here.
                    val dateTimeString = DateTimeUtil.convertTimestampToDate(timestamp!! * 1000, "yyyy-MM-dd HH:mm:ss")
                    holder.getTextView(R.id.tvTime).text = dateTimeString

                    // type_id "1" and "2" each get their own tag and every other value gets the
                    // third, all in the same colour through an Html font tag.
                    val s = if (item.type_id =="1"){
                        "<font color='#8F86FF'>#课堂# </font>"+item.content
                    }else if (item.type_id == "2"){
                        "<font color='#8F86FF'>#社区# </font>"+item.content
                    }else{
                        "<font color='#8F86FF'>#教程# </font>"+item.content
                    }
                    holder.getTextView(R.id.tvContent).text= Html.fromHtml(s)
                    holder.getTextView(R.id.tvBrowse).text = "浏览 "+item.read_num
                    holder.getTextView(R.id.tvPraiseNum).text = item.like_num.toString()
                    holder.getTextView(R.id.tvReviewNum).text = item.reply_num

                    // is_like "1" means liked; setCompoundDrawables draws nothing without bounds,
                    // so each icon gets a fixed 50 by 46 box.
                    if (item?.is_like.equals("1")) {
                        val drawable = this@ViewPageFragment.context!!.resources.getDrawable( R.mipmap.icon_praise)
                        drawable.setBounds( 0,  0,  50 ,46)
                        holder.getTextView(R.id.tvPraiseNum)?.setCompoundDrawables(drawable, null,null,null)
                    } else {
                        val drawable = this@ViewPageFragment.context!!.resources.getDrawable( R.mipmap.icon_praise_no)
                        drawable.setBounds( 0,  0,  50 ,46)
                        holder.getTextView(R.id.tvPraiseNum)?.setCompoundDrawables(drawable, null,null,null)
                    }


                    // Toggles the like locally first: "1" becomes "2" with one like removed,
                    // anything else becomes "1" with one added. The whole list is rebound and the
                    // new status sent, and the local change stays whatever the server answers.
                    holder.getTextView(R.id.tvPraiseNum).setOnClickListener {
                        if (item.is_like.equals("1")) {
                            item.is_like = "2"
                            item.like_num -= 1
                            mArticleAdapter?.setData(dataBeans)
                        }else{
                            item.is_like = "1"
                            item.like_num += 1
                            mArticleAdapter?.setData(dataBeans)
                        }
                        like(item.is_like,item.forum_id)
                    }

                    // Drops the first and last character and splits the rest on commas: "[a.jpg,
                    // b.jpg]" becomes "a.jpg, b.jpg", then "a.jpg" and " b.jpg"; an empty
                    // remainder hides the grid.
                    var photo = item.photo?.substring(1)
                    photo = photo?.substring(0, photo.length - 1)
                    if (photo?.isEmpty()==true){
                        holder.getRecyclerView(R.id.itemRv1).visibility= View.GONE
                    }else{
                        holder.getRecyclerView(R.id.itemRv1).visibility= View.VISIBLE
                        initPhotoGrid( holder.getRecyclerView(R.id.itemRv1), photo!!.split(","), position)
                    }
                }
            }

        }
        rv1?.adapter = mArticleAdapter
        // Opens the post's detail page with its forum_id and the sex value.
        mArticleAdapter?.setOnItemClickListener { _, position ->
            val intent = Intent(context ,DiscussDetailActivity::class.java)
            val bean =dataBeans[position]
            intent.putExtra("id",bean?.forum_id)
            intent.putExtra("sex",sex)
            startActivity(intent)
        }

        // A long press deletes at once, and only when the post's member_id equals the signed-in
        // uid.
        mArticleAdapter?.setOnItemLongClickListener { _, position ->
            if (dataBeans[position]?.member_id == uid) {
                delete(dataBeans[position]?.forum_id)
            }
        }

    }

    /**
     * Deletes a post for the signed-in user and, on code 200, shows a toast and reloads with the
     * current page.
     */
    fun delete(id :String?){
        val map = HashMap<String, Any>()
        map["id"] = id.toString()
        map["member_id"] = uid
        val iCommunity = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val call: Call<BaseBean> = iCommunity.delForum(map)
        call.enqueue(object : Callback<BaseBean> {
            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                // onFailure returns Unit, so a missing body goes to the failure path as an
                // HttpException and the callback ends there.
                val result: BaseBean = response.body() ?: return onFailure(call, HttpException(response))
                when (result.code) {
                    200 -> {
                        toast("删除成功")
                        submit()

                    }
                    else -> {
                        LogUtil.e("上传数据失败：" + result.msg)

                    }
                }
            }

            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                LogUtil.e("上传图片失败！$t")
            }
        })

    }


    /**
     * Shows a post's photos in three columns, capped at three cells: five photos show the first
     * three.
     */
    private fun initPhotoGrid(gridView:RecyclerView,photo : List<String>,position: Int){
        gridView.layoutManager = GridLayoutManager(context, 3)
        mPhotoAdapter = object : BaseRecyclerAdapter<String>(context, photo) {
            override fun getItemLayoutId(viewType: Int) = R.layout.my_dynamic_item
            override fun getItemCount(): Int {
                return if (photo.size >3) {
                    3
                } else
                    super.getItemCount()
            }

            // Spaces are removed from each URL, which strips the space the split leaves after each
            // comma.
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: String?) {
                if (holder != null) {
                    Glide.with(this@ViewPageFragment.context!!)
                        .load(item?.replace(" ", ""))
                        .into(holder.getImageView(R.id.iv_view))
                }
            }

        }
        gridView.adapter = mPhotoAdapter
        // Tapping any photo opens the detail of the post at the row position captured when the
        // grid was built.
        mPhotoAdapter?.setOnItemClickListener { _, _ ->
            val intent= Intent(context,DiscussDetailActivity::class.java)
            val bean =dataBeans[position]
            intent.putExtra("id",bean?.forum_id)
            intent.putExtra("sex",sex)
            startActivity(intent)
        }

    }

    override fun initData() {
        // A missing sex argument becomes the text "null"; a missing param1 keeps category "1".
        sex = getString("sex").toString()
        type_id= getString("param1") ?: "1"
        LogUtil.e("需要显示的分类数据ID："+type_id)
        submit()
    }

    private fun submit(){
        val map = HashMap<String, Any>()
        val param2 = getString("param2")
        LogUtil.e("标题：$param2")
        // type_id is left out only when the title is "全部" and type_id is "1"; title "全部" with
        // type_id "2" still sends it.
        if (param2!="全部" || type_id!= "1"){
            map["type_id"] = type_id
        }
        map["page"] = page
        map["limit"] = 10
        map["order"] = order
        map["member_id"] = uid
        map["sex"] = sex

        val iCommunity = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val call: Call<ArticleListBean> = iCommunity.forumList(map)
        call.enqueue(object : Callback<ArticleListBean> {
            override fun onResponse(call: Call<ArticleListBean>, response: Response<ArticleListBean>) {
                // Both indicators are stopped on any response, whichever of them started the
                // request.
                srlRefresh?.finishRefresh()
                srlRefresh?.finishLoadMore()
                val result: ArticleListBean = response.body() ?: return onFailure(call, HttpException(response))
                when (result.code) {
                    200 -> {
                        if (result.data.res.size >0 || page == 1){
                            // Page 1 replaces the list, even with no rows left, and later pages
                            // append to it. An empty later page changes neither the list nor the
                            // load-more state.
                            if (page ==1){
                                dataBeans.clear()
                            }
                            dataBeans.addAll(result.data.res)
                            mArticleAdapter?.setData(dataBeans)
                            if (dataBeans.isEmpty()) {
                                srlRefresh?.setEnableLoadMore(false)
                            } else {
                                srlRefresh?.setEnableLoadMore(true)
                            }
                        }
                        // The empty-state image replaces the list whenever no posts are held.
                        if (dataBeans.size >0){
                            rv1?.visibility= View.VISIBLE
                            noDataView?.visibility = View.GONE
                        }else{
                            rv1?.visibility= View.GONE
                            noDataView?.visibility = View.VISIBLE
                        }

                    }
                    else -> {
                        LogUtil.e("上传数据失败：" + result.msg)

                    }
                }
            }

            override fun onFailure(call: Call<ArticleListBean>, t: Throwable) {
                // false marks the refresh or load-more as failed in the indicator.
                srlRefresh?.finishRefresh(false)
                srlRefresh?.finishLoadMore(false)
                LogUtil.e("上传图片失败！$t")
            }
        })

    }

    /**
     * Sends the post's new like status ("1" liked, "2" not); a 200 reply needs nothing more, and
     * the local uid here shadows the field.
     */
    private fun like(is_like :String ,forum_id:String){
        val uid = MMKVUtils.getString("uid","")
        val map = HashMap<String, Any>()
        map["status"] = is_like
        map["forum_id"] = forum_id
        map["member_id"] = uid.toString()
        val iCommunity = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val call: Call<BaseBean> = iCommunity.like(map)
        call.enqueue(object : Callback<BaseBean> {
            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                val result: BaseBean = response.body() ?: return onFailure(call, HttpException(response))
                when (result.code) {
                    200 -> {

                    }
                    else -> {
                        LogUtil.e("上传数据失败：" + result.msg)

                    }
                }
            }

            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                LogUtil.e("上传图片失败！$t")
            }
        })

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CommunitySearchEvent(event: CommunitySearchEvent) {
        // Type 0 matches by substring against the content of the posts already loaded, without a
        // request, and changes nothing when none are loaded; any other type shows dataBeans again.
        if (event.type==0){
            if (dataBeans.isNotEmpty()){
                searchResults.clear()
                for (bean in dataBeans) {
                    LogUtil.e("列表内容：" + bean?.content+"  搜索文本："+event.searchStr)

                    if (bean?.content?.contains(event.searchStr) == true) {
                        LogUtil.e("成功搜索到内容："+bean)
                        searchResults.add(bean)
                    }
                }
                if (searchResults.size >0){
                    rv1?.visibility= View.VISIBLE
                    noDataView?.visibility = View.GONE
                }else{
                    rv1?.visibility= View.GONE
                    noDataView?.visibility = View.VISIBLE
                }
                mArticleAdapter?.setData(searchResults)
            }

        }else{
            mArticleAdapter?.setData(dataBeans)
        }
    }

    /**
     * Reports the opposite of the base class default for the status bar.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }


    /**
     * Pairs with the register call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun performSearch(){

    }



}
