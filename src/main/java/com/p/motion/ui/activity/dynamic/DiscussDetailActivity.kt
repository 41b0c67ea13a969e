/*
 * Shows one forum post in detail: the author header, a tagged body, a photo grid, an optional
 * video, and a paged list of replies with nested sub-replies, plus like, collect, reply and delete
 * actions. initView wires the click, editor-send and refresh listeners, and initData reads the
 * post id from the intent and calls sendRequest. sendRequest fetches page `current` and redraws
 * the header, photos, video and reply list from each response. Tapping a reply or sub-reply stores
 * toMemberId and parentReplyId, which sendReview posts with the typed text. After a successful
 * send or delete, current goes back to 1 and the post is fetched again. The video area shows a VIP
 * mask, a WebView player or a VideoView, and the lifecycle overrides pause and release both
 * players.
 */
package com.p.motion.ui.activity.dynamic

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.p.motion.R
import com.p.motion.adapter.BaseRecyclerAdapter
import com.p.motion.adapter.RecyclerViewHolder
import com.p.motion.app.AppActivity
import com.p.motion.bean.ArticleDetailBean
import com.p.motion.bean.BaseBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.activity.common.ImagePreviewActivity
import com.p.motion.ui.activity.my.ActivateNowActivity
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.utils.BiliVideoUtils
import com.p.motion.utils.DateTimeUtil
import com.p.motion.utils.LinkifyUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VipBadgeUtils
import com.p.motion.widget.PBeanAnimator
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

class DiscussDetailActivity : AppActivity() {

    /**
     * Each view is found on first use and then cached by lazy, including a null result, so the
     * first access has to come after the layout from getLayoutId is in place.
     */
    private val srlRefresh: SmartRefreshLayout? by lazy { findViewById(R.id.srlRefresh) }
    private val ivAvatar: ShapeableImageView? by lazy { findViewById(R.id.ivAvatar) }
    private val ivLike: AppCompatImageView? by lazy { findViewById(R.id.ivLike) }
    private val ivCollect: AppCompatImageView? by lazy { findViewById(R.id.ivCollect) }
    internal val et1: AppCompatEditText? by lazy { findViewById(R.id.et1) }
    private val rvPic: RecyclerView? by lazy { findViewById(R.id.rvPic) }
    private val rv1: RecyclerView? by lazy { findViewById(R.id.rv1) }
    private val flVideo: FrameLayout? by lazy { findViewById(R.id.fl_video) }
    private val vvVideo: VideoView? by lazy { findViewById(R.id.vv_video) }
    private val ivVideoPlay: ImageView? by lazy { findViewById(R.id.iv_video_play) }
    private val llVideoVipMask: LinearLayout? by lazy { findViewById(R.id.ll_video_vip_mask) }
    private val tvVideoVipBtn: TextView? by lazy { findViewById(R.id.tv_video_vip_btn) }
    private val wvBili: WebView? by lazy { findViewById(R.id.wv_bili) }
    /**
     * Holds the path now loaded into a player, or "" when the VIP mask is shown. renderVideo
     * compares new paths against it so a reload does not set up the same video twice.
     */
    private var videoUrl: String = ""
    private val tvTime: TextView? by lazy { findViewById(R.id.tvTime) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val tvContent: TextView? by lazy { findViewById(R.id.tvContent) }
    private val tvContent2: TextView? by lazy { findViewById(R.id.tvContent2) }
    private val tv_level: TextView? by lazy { findViewById(R.id.tv_level) }
    private val tvDiscussNum: TextView? by lazy { findViewById(R.id.tvDiscussNum) }
    private val iv_vip: ImageView? by lazy { findViewById(R.id.iv_vip) }
    private var replyAdapter: BaseRecyclerAdapter<ArticleDetailBean.DataBean.ReplyListBean>? = null
    private var photoAdapter: BaseRecyclerAdapter<String>? = null
    private var subReplyAdapter: BaseRecyclerAdapter<ArticleDetailBean.DataBean.ReplyListBean.Else1Bean>? =
        null
    /**
     * The post author's id, overwritten by every detail response; the tvName click compares it
     * with uid to pick which home page to open.
     */
    var memberId: Int = 0
    var isLike = false
    var isCollect = false
    /**
     * True while a replyForum call is in flight, and sendReview does nothing while it is set.
     * Every outcome of that call clears it again: success, code 201, any other code, a missing
     * body (routed to onFailure) and a network failure.
     */
    var noDouble = false
    /**
     * The 1-based reply page to fetch. Pull-to-refresh, a successful send and a successful delete
     * set it to 1, and load-more adds 1.
     */
    private var current = 1
    var sex = "1"
    var forumId = ""
    /**
     * Read only by sendReview, as the to_member_id fallback when toMemberId is empty; it is reset
     * to "" after a successful send.
     */
    var forumId2 = ""
    var toMemberId = "0"
    var parentReplyId = "0"
    var uid = ""
    var content = ""
    /**
     * All reply rows loaded so far across pages. The reply adapter is handed this list, and the
     * long-click handler indexes into it by adapter position.
     */
    private val dataBeans: MutableList<ArticleDetailBean.DataBean.ReplyListBean> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_discuss_detail
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // uid is "" when nothing is stored. It is sent as member_id in every request and gates the
        // author-name click and collect().
        uid = MMKVUtils.getString("uid", "").toString()
        // The level label comes from the stored vip_level, with 1 as the default, so a stored 3
        // shows "Lv3".
        tv_level?.text = "Lv${MMKVUtils.getInt("vip_level", 1).toString()}"
        ivLike?.setOnClickListener{
            like()
        }
        ivCollect?.setOnClickListener{
            collect()
        }
        ivVideoPlay?.setOnClickListener { toggleVideoPlay() }
        tvVideoVipBtn?.setOnClickListener {
            ActivateNowActivity.start(this, "开通会员", "解锁会员专属视频")
        }
        //跳转作者主页
        tvName?.setOnClickListener {
           if (uid.length>0){
               if (uid.equals(memberId.toString())){
                   HomePageActivity.start(this,0,uid.toInt())
               }else{
                   HomePageActivity.start(this,1,memberId)
               }
           }


        }
        MMKVUtils.getString("genderSex", "1")

        // Only the IME send action is handled. Empty text returns false, which leaves the event
        // unconsumed, and non-empty text is stored in content, which is exactly what sendReview
        // posts.
        et1?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                content = et1?.text.toString()
                if (content.length == 0) {
                    toast("请输入评论内容")
                    false
                } else {
                    sendReview()
                    true
                }
            } else {
                false
            }
        }
        srlRefresh?.setRefreshFooter(ClassicsFooter(this))
        srlRefresh?.setEnableLoadMore(true)
        // Load-more stays available even when the replies do not fill the screen, so a short
        // thread can still request page 2.
        srlRefresh?.setEnableLoadMoreWhenContentNotFull(true)
        srlRefresh?.setOnRefreshListener {
            LogUtil.e("下滑加载")
            // Resetting to page 1 makes the response clear dataBeans before adding rows, so the
            // list is replaced rather than extended.
            current = 1
            sendRequest(forumId)
        }
        srlRefresh?.setOnLoadMoreListener {
            // The page number is advanced before the request is made, and the response appends
            // that page to dataBeans.
            current += 1
            LogUtil.e("上划滑刷新")
            sendRequest(forumId)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // A missing extra is turned into the text "null" by toString, not into an empty string.
        forumId = intent.getStringExtra("id").toString()
        sex = intent.getStringExtra("sex").toString()
        sendRequest(forumId)
        // The detail request is only queued at this point, so initReplyList runs right after it
        // and creates the replyAdapter that the response fills.
        initReplyList()

    }

    /**
     * Fetches one page of up to 10 replies together with the post itself. Every response redraws
     * the whole header, photos and video as well as the reply list. A null id is sent as the text
     * "null".
     */
    public fun sendRequest(id: String?) {
        val params: MutableMap<String, Any> = HashMap<String, Any>()
        params["id"] = id.toString()
        params["page"] = current
        params["limit"] = 10
        params["member_id"] = uid
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .forumDetail(params)
            .enqueue(object : Callback<ArticleDetailBean?> {

                @SuppressLint("SetTextI18n")
                override fun onResponse(
                    call: Call<ArticleDetailBean?>,
                    response: Response<ArticleDetailBean?>
                ) {
                    // A missing body, as with a non-2xx status, is passed to onFailure with an
                    // HttpException, so the refresh and load-more indicators close as failed.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    if (bean.code == 200) {
                        // Both indicators are finished on every success, because the same callback
                        // serves refresh and load-more.
                        srlRefresh?.finishRefresh()
                        srlRefresh?.finishLoadMore()
                        memberId = bean.data.member_id
                        Glide.with(context)
                            .load(bean.data.avatar)
                            .centerCrop()
                            .into(ivAvatar!!)
                        tvName?.text = bean.data.nick_name
                        // add_time is in seconds and is scaled to milliseconds, so 60 becomes
                        // 60000 before formatting.
                        tvTime?.text = DateTimeUtil.convertTimestampToDate(
                            bean.data.add_time.toLong() * 1000,
                            "yyyy-MM-dd HH:mm:ss"
                        )

                        // type_id 1 and 2 each pick their own tag, and any other value falls to
                        // the third. Only the coloured tag goes into tvContent; the body text goes
                        // into tvContent2 through LinkifyUtils.
                        val typeIdStr =
                            if (bean.data.type_id == 1) "<font color='#8F86FF'>#课堂# </font>" else if (bean.data.type_id == 2) "<font color='#8F86FF'>#社区# </font>" else "<font color='#8F86FF'>#教程# </font>"
                        tvContent?.text =
                            Html.fromHtml(typeIdStr)
                        tvContent2?.let{
                            LinkifyUtils.apply(it, bean.data.content)
                        }
                        VipBadgeUtils.render(iv_vip, bean.data.vip_type)
                        VipBadgeUtils.applyNameColor(tvName, bean.data.vip_type, 0xFF1E1E1E.toInt())
                        tvDiscussNum?.text = "评论" + bean.data.reply_num

                        // Any nonzero is_like counts as liked, while only an is_collect of exactly
                        // 1 counts as collected.
                        isLike =
                        if (bean.data.is_like == 0) {
                           false
                        } else {
                           true
                        }
                        if (isLike) {
                            ivLike?.setImageResource(R.mipmap.icon_praise)
                        } else {
                            ivLike?.setImageResource(R.mipmap.icon_praise_no)
                        }
                        isCollect = bean.data.is_collect == 1
                        ivCollect?.setImageResource(
                            if (isCollect) R.drawable.icon_collect_yes else R.drawable.icon_collect_no
                        )
                        val photoStr = bean.data.photo
                        // photo arrives as one bracketed string, and the first and last characters
                        // are cut off before splitting on commas. For example, "[a.jpg, b.jpg]"
                        // becomes "a.jpg, b.jpg" and then ["a.jpg", " b.jpg"]; showPhotos strips
                        // the leftover spaces. "[]" becomes "", which hides the grid.
                        val photo = photoStr.substring(1).let { it.substring(0, it.length - 1) }
                        if (photo.isEmpty()) {
                            rvPic?.visibility = View.GONE
                        } else{
                            showPhotos(photo.split(","))
                        }

                        // This runs on every page response, including load-more pages, and
                        // renderVideo skips the work when the path is unchanged.
                        renderVideo(bean.data)

                            if (bean.data.reply_list.size > 0 || current == 1) {
                                // Page 1 replaces the list, even with no replies left, and later
                                // pages append to it. A later page with an empty reply_list leaves
                                // both the list and the adapter as they were.
                                if (current == 1) {
                                    dataBeans.clear()
                                }

                                dataBeans.addAll(bean.data.reply_list)
                                replyAdapter?.setData(dataBeans)
                                // The accumulated list can only be empty after a page-1 response,
                                // so that is the only case where load-more is turned off.
                                if (dataBeans.isEmpty()) {
                                    srlRefresh?.setEnableLoadMore(false)
                                } else {
                                    srlRefresh?.setEnableLoadMore(true)
                                }
                            }
                        } else {
                        // A code other than 200 renders nothing, and both indicators are closed as
                        // failed.
                        LogUtil.e("上传数据失败：" + bean.msg)
                        srlRefresh?.finishRefresh(false)
                        srlRefresh?.finishLoadMore(false)
                    }

                }

                override fun onFailure(call: Call<ArticleDetailBean?>, t: Throwable) {
                    LogUtil.e("上传图片失败！$t")
                    srlRefresh?.finishRefresh(false)
                    srlRefresh?.finishLoadMore(false)
                }
            })
    }

    private fun initReplyList() {
        rv1?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The adapter starts with no data; sendRequest fills it through setData(dataBeans).
        replyAdapter = object : BaseRecyclerAdapter<ArticleDetailBean.DataBean.ReplyListBean>(
            context, null
        ) {
            override fun bindData(
                holder: RecyclerViewHolder?, position: Int,
                item: ArticleDetailBean.DataBean.ReplyListBean?
            ) {
                holder?.let{
                    // Avatars are decoded at 200x200 and center-cropped.
                    Glide.with(context)
                        .load(item?.member?.avatar)
                        .override(200, 200)
                        .centerCrop()
                        .into(it.getImageView(R.id.iv1))
                    it.getTextView(R.id.tvName).text = item?.member?.nick_name
                    val memberVip = item?.member?.vip_type ?: 0
                    VipBadgeUtils.render(holder.getImageView(R.id.iv_vip), memberVip)
                    VipBadgeUtils.applyNameColor(holder.getTextView(R.id.tvName), memberVip, 0xFF1E1E1E.toInt())
                    // The reply time is also in seconds, scaled by 1000 and shown as a date only,
                    // followed by " | ".
                    it.getTextView(R.id.tvTime).text = DateTimeUtil.convertTimestampToDate(
                        item?.add_time!! * 1000, "yyyy-MM-dd"
                    ) + " | "
                    LinkifyUtils.apply(it.getTextView(R.id.tvContent), item.content)
                    it.getTextView(R.id.tvReply).setOnClickListener{
                        // If member_id is 0, the reply's own id is used as the target. parentReplyId
                        // always points at this top-level reply.
                        toMemberId = item.id.toString()
                        if (item.member_id!=0) {
                            toMemberId = item.member_id.toString()
                        }
                        parentReplyId = item.id.toString()
                        et1?.hint = "回复${item.member.nick_name}："
                        et1?.requestFocus()
                        showKeyboard(et1)
                    }
                    // Every parent row builds its own sub-reply list and passes its own id as
                    // mainId, so taps inside it attach answers to this row.
                    initSubReplyList(it.getRecyclerView(R.id.rv3), item.else1,item.id)
                }

            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.item_discuss_detail
            }
        }
        rv1?.setAdapter(replyAdapter)

        // A long press on any row sends that row's reply id to sendDelReply; position i matches
        // dataBeans because the adapter shows that same list.
        replyAdapter?.setOnItemLongClickListener{ _, i->
            val bean = dataBeans[i]
            sendDelReply(bean?.id)

        }
    }

    /**
     * Picks one of three states: a VIP mask when the video is VIP-only and can_watch is not 1, a
     * hidden area when there is no path, or a player for a new path. A null video is treated as an
     * empty path.
     */
    private fun renderVideo(data: ArticleDetailBean.DataBean) {
        val canWatch = data.can_watch == 1
        val videoPath = data.video ?: ""
        if (data.video_is_vip == 1 && !canWatch) {
            releaseVideoPlayers()
            // Clearing videoUrl means that if a later response allows watching, the path no longer
            // matches and a player gets set up.
            videoUrl = ""
            flVideo?.visibility = View.VISIBLE
            llVideoVipMask?.visibility = View.VISIBLE
            ivVideoPlay?.visibility = View.GONE
            vvVideo?.visibility = View.GONE
            wvBili?.visibility = View.GONE
            return
        }
        if (videoPath.isEmpty()) {
            // videoUrl is left as it was here, so the player is not reset.
            flVideo?.visibility = View.GONE
            return
        }
        // A reload of the replies (more pages, a new or deleted reply) keeps the video already set
        // up, so playback is not restarted.
        if (videoPath == videoUrl) return
        // videoUrl is stored before either player is set up, and both render methods read it.
        videoUrl = videoPath
        flVideo?.visibility = View.VISIBLE
        llVideoVipMask?.visibility = View.GONE
        if (BiliVideoUtils.isBiliUrl(videoPath)) {
            renderBiliVideo()
        } else {
            renderDirectVideo()
        }
    }

    private fun renderBiliVideo() {
        // When toPlayerUrl gives null, every player is hidden and a toast chosen by isShortUrl
        // explains why. renderVideo has already stored this path, so later reloads with the same
        // path return early and do not show the tip again.
        val playerUrl = BiliVideoUtils.toPlayerUrl(videoUrl)
        if (playerUrl == null) {
            vvVideo?.visibility = View.GONE
            wvBili?.visibility = View.GONE
            ivVideoPlay?.visibility = View.GONE
            val tip = if (BiliVideoUtils.isShortUrl(videoUrl)) {
                "b23.tv 短链不支持，请粘贴完整视频链接（如 https://www.bilibili.com/video/BV1xx411c7mD）"
            } else {
                "B站视频地址无效"
            }
            toast(tip)
            return
        }
        vvVideo?.visibility = View.GONE
        ivVideoPlay?.visibility = View.GONE
        wvBili?.visibility = View.VISIBLE
        try {
            // Enables JavaScript and DOM storage, allows mixed content, lets media play without a
            // user gesture, and appends an app suffix to the default user agent.
            wvBili?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                mediaPlaybackRequiresUserGesture = false
                userAgentString = userAgentString + " SolnoNexApp/1.0"
            }
            // A chrome client is installed only if none is present, so repeated calls keep the
            // first one.
            if (wvBili?.webChromeClient == null) {
                wvBili?.webChromeClient = object : WebChromeClient() {}
            }
            wvBili?.webViewClient = object : WebViewClient() {
                // http and https navigations stay inside the WebView because false is returned. A
                // null URL or any other scheme is swallowed with true and never opened.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    if (url == null) return true
                    if (url.startsWith("http://") || url.startsWith("https://")) return false
                    return true
                }
            }
            wvBili?.setBackgroundColor(0xFF000000.toInt())
            wvBili?.loadUrl(playerUrl)
        } catch (e: Exception) {
            LogUtil.e("加载B站播放器失败：${e.message}")
        }
    }

    /**
     * Sets the path on the VideoView and leaves the play icon showing; playback starts only from
     * toggleVideoPlay.
     */
    private fun renderDirectVideo() {
        wvBili?.visibility = View.GONE
        vvVideo?.visibility = View.VISIBLE
        ivVideoPlay?.visibility = View.VISIBLE
        try {
            vvVideo?.setVideoPath(videoUrl)
            vvVideo?.setOnPreparedListener { mp ->
                mp.isLooping = false
                ivVideoPlay?.visibility = View.VISIBLE
            }
            vvVideo?.setOnCompletionListener {
                ivVideoPlay?.visibility = View.VISIBLE
            }
            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog, and the toast is shown instead.
            vvVideo?.setOnErrorListener { _, what, extra ->
                LogUtil.e("视频播放失败 what=$what extra=$extra url=$videoUrl")
                toast("视频播放失败")
                true
            }
        } catch (e: Exception) {
            LogUtil.e("设置视频地址失败：${e.message}")
        }
    }

    /**
     * Stops the VideoView only while it is playing and loads a blank page into the WebView to stop
     * its content. A failure in the WebView step is ignored.
     */
    private fun releaseVideoPlayers() {
        try {
            if (vvVideo?.isPlaying == true) vvVideo?.stopPlayback()
        } catch (e: Exception) {
            LogUtil.e("停止 VideoView 异常：$e")
        }
        try {
            wvBili?.loadUrl("about:blank")
        } catch (e: Exception) {
        }
    }

    /**
     * Play and pause apply only to the VideoView. For paths that BiliVideoUtils accepts, the tap
     * does nothing, because that path plays in the WebView.
     */
    private fun toggleVideoPlay() {
        if (videoUrl.isEmpty()) {
            toast("视频地址无效")
            return
        }
        if (BiliVideoUtils.isBiliUrl(videoUrl)) {
            return
        }
        val vv = vvVideo ?: return
        try {
            if (vv.isPlaying) {
                vv.pause()
                ivVideoPlay?.visibility = View.VISIBLE
            } else {
                vv.start()
                ivVideoPlay?.visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtil.e("视频播放控制失败：${e.message}")
        }
    }



    /**
     * On code 200 the post is fetched again from page 1, so the deleted row disappears from
     * dataBeans. A missing body is dropped without any toast, and a null id is sent as "null".
     */
    fun sendDelReply(id: String?) {
        val params: MutableMap<String, Any> = java.util.HashMap<String, Any>()
        params["id"] = id.toString()
        params["member_id"] = uid
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .delReply(params)
            .enqueue(object : Callback<BaseBean> {
                @SuppressLint("NotifyDataSetChanged")
                override fun onResponse(
                    call: Call<BaseBean>,
                    response: Response<BaseBean>
                ) {
                    val result = response.body() ?: return
                    if (result.code == 200) {
                        current = 1
                        sendRequest(forumId)
                        toast("删除成功")
                        hideKeyboard(et1)
                    } else {
                        LogUtil.e("上传数据失败：" + result.msg)
                        toast(result.msg.toString())

                    }
                }

                override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                    LogUtil.e("上传图片失败！$t")
                }
            })
    }

    /**
     * When noDouble is set the call returns at once, so a second send action cannot post the same
     * text twice.
     */
    fun sendReview() {
        if (noDouble) {}else{
            noDouble = true
        val params: MutableMap<String, Any> = java.util.HashMap<String, Any>()
        params["member_id"] = uid
        params["forum_id"] = forumId
        params["content"] = content
        // toMemberId and parentReplyId are set by tapping a reply or sub-reply. They pick whom the new
        // comment addresses and which parent reply it attaches to. After a successful send
        // forumId2, toMemberId and parentReplyId are reset to "", "0" and "0".
        if (toMemberId.length>0) {
            params["to_member_id"] = toMemberId
        } else if (forumId2.length>0) {
            params["to_member_id"] = forumId2
        } else {
            params["to_member_id"] = forumId
        }
        params["reply_id"] = toMemberId
        params["fu_reply_id"] = parentReplyId

        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .replyForum(params)
            .enqueue(object : Callback<BaseBean> {
                @SuppressLint("NotifyDataSetChanged")
                override fun onResponse(
                    call: Call<BaseBean>,
                    response: Response<BaseBean>
                ) {
                    // The keyboard is hidden for every response, before the body is checked.
                    hideKeyboard(et1)
                    val result = response.body() ?: return onFailure(call, HttpException(response))
                    if (result.code == 200) {

                        // The reply target is reset, the post is fetched again from page 1, and
                        // the input and its hint go back to the plain-comment state.
                        forumId2 = ""
                        toMemberId = "0"
                        parentReplyId = "0"
                        current = 1
                        sendRequest(forumId)
                        et1?.setText("")
                        et1?.hint = "请输入评论..."
                        toast("发送成功")
                        noDouble = false

                    } else if (result.code == 201) {
                        // Code 201 shows the server's message and keeps the typed text in the
                        // field.
                        toast(result.msg)
                        noDouble = false
                    }
                    else {
                        LogUtil.e("上传数据失败：" + result.msg)
                        noDouble = false

                    }


                }

                override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                    LogUtil.e("上传图片失败！$t")
                    hideKeyboard(et1)
                    noDouble = false
                }
            })
        }

    }

    /**
     * A new adapter is built on every bind of a parent row. subReplyAdapter therefore only refers to the
     * most recently bound one.
     */
    private fun initSubReplyList(rv3: RecyclerView,else1: List<ArticleDetailBean.DataBean.ReplyListBean.Else1Bean>,mainId: String) {
        rv3.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        subReplyAdapter = object : BaseRecyclerAdapter<ArticleDetailBean.DataBean.ReplyListBean.Else1Bean>(
            context, else1
        ) {
            override fun bindData(
                holder: RecyclerViewHolder?, position: Int,
                item: ArticleDetailBean.DataBean.ReplyListBean.Else1Bean?
            ) {
                holder?.let {
                    // The name line joins the author's and the addressee's nick names, so null
                    // fields show as "null".
                    holder.getTextView(R.id.tvName).text = "${item?.member_nick_name} 回复${item?.to_member_nick_name} : "


                    LogUtil.e("!!"+item)
                    LinkifyUtils.apply(it.getTextView(R.id.tvContent), item?.content)
                    it.getTextView(R.id.tvName).setOnClickListener {
                        // The answer goes to the sub-reply's author named in the hint; its
                        // to_member_id is kept only when member_id is 0. parentReplyId is the parent
                        // reply's id, so the answer stays in the same thread.
                        toMemberId = item?.to_member_id.toString()
                        if (item == null || item.member_id != 0) {
                            toMemberId = item?.member_id.toString()
                        }
                        parentReplyId = mainId
                        et1?.hint = "回复${item?.member_nick_name}："
                        et1?.requestFocus()
                        showKeyboard(et1)
                    }
                }

            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.item_discuss_detail2
            }
        }
        rv3.setAdapter(subReplyAdapter)

    }
    private fun showPhotos(photos: List<String>) {
        // Lays the photos out in 3 columns and builds a new adapter on every detail response.
        rvPic?.layoutManager = GridLayoutManager(context, 3)
        photoAdapter = object : BaseRecyclerAdapter<String>(
            context, photos
        ) {
            override fun bindData(
                holder: RecyclerViewHolder?,
                position: Int,
                photo: String?
            ) {
                holder?.let {
                    // Spaces are stripped before loading, which removes the ones left by the comma
                    // split.
                    Glide.with(context).load(photo?.replace(" ", "")).into(holder.getImageView(R.id.iv_view))
                    holder.getImageView(R.id.iv_view).setOnClickListener{
                        if (photo!=null){
                            // The preview gets every photo, cleaned the same way, and starts at
                            // the tapped position.
                            val previewUrls = ArrayList<String>(photos.size)
                            photos.forEach {
                                previewUrls.add(it.replace(" ", ""))
                            }
                            ImagePreviewActivity.start(
                                context,
                                previewUrls,
                                position
                            )
                        }
                    }
                }

            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.my_dynamic_item
            }
        }

        rvPic?.setAdapter(photoAdapter)
    }

/**
 * Sends status 1 to like and 0 to unlike, based on the current isLike. isLike and the icon change
 * only after the server returns 200, so a failed call leaves both as they were.
 */
private fun like() {

        val params: MutableMap<String, Any> = HashMap()
        if (!isLike) {
            params["status"] = 1
        } else {
            params["status"] = 0
        }
        params["forum_id"] = forumId
        params["member_id"] = uid
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .like(params)
            .enqueue(object : Callback<BaseBean> {
                override fun onResponse(
                    call: Call<BaseBean>,
                    response: Response<BaseBean>
                ) {
                    val bean = response.body() ?: return
                    if (bean.code == 200) {
                       isLike = !isLike
                        if (isLike) {
                            ivLike?.setImageResource(R.mipmap.icon_praise)
                        } else {
                            ivLike?.setImageResource(R.mipmap.icon_praise_no)
                        }
                    } else {
                        LogUtil.e("上传数据失败：" + bean.msg)
                    }

                }

                override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                    LogUtil.e("上传图片失败！$t")
                }
            })

    }

/**
 * Needs a logged-in uid and follows the same pattern as like(): status comes from isCollect, and
 * the state flips only on code 200. The bounce animation plays only when an item becomes
 * collected.
 */
private fun collect() {
    if (uid.isEmpty()) {
        toast("请先登录")
        return
    }
    val params: MutableMap<String, Any> = HashMap()
    params["status"] = if (isCollect) 0 else 1
    params["forum_id"] = forumId
    params["member_id"] = uid
    BackstageServiceCreator.create(SolnoNexApi::class.java)
        .collectForum(params)
        .enqueue(object : Callback<BaseBean> {
            override fun onResponse(call: Call<BaseBean>, response: Response<BaseBean>) {
                val body = response.body() ?: return
                if (body.code == 200) {
                    isCollect = !isCollect
                    ivCollect?.setImageResource(
                        if (isCollect) R.drawable.icon_collect_yes else R.drawable.icon_collect_no
                    )
                    toast(if (isCollect) "已收藏" else "已取消收藏")
                    if (isCollect) {
                        ivCollect?.let { PBeanAnimator.animateIconBounce(it, 1.25f) }
                    }
                } else {
                    toast(body.msg)
                }
            }

            override fun onFailure(call: Call<BaseBean>, t: Throwable) {
                LogUtil.e("收藏失败：$t")
                toast("网络异常，请稍后重试")
            }
        })
}

    /**
     * The VideoView is stopped, the WebView is blanked, emptied and destroyed, and the adapters
     * and reply list are dropped. Each step is wrapped so that a failure is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            vvVideo?.stopPlayback()
        } catch (e: Exception) {
            LogUtil.e("释放视频播放器异常：$e")
        }
        try {
            wvBili?.loadUrl("about:blank")
            wvBili?.removeAllViews()
            wvBili?.destroy()
        } catch (e: Exception) {
            LogUtil.e("释放 WebView 异常：$e")
        }
        replyAdapter = null
        photoAdapter = null
        subReplyAdapter = null
        dataBeans.clear()
    }

    /**
     * Pauses a playing VideoView and brings back its play icon, then pauses the WebView. Failures
     * in either step are ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (vvVideo?.isPlaying == true) {
                vvVideo?.pause()
                ivVideoPlay?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
        try {
            wvBili?.onPause()
        } catch (e: Exception) {
        }
    }

    /**
     * Only the WebView is resumed; a VideoView paused in onPause stays paused until the play icon
     * is tapped.
     */
    override fun onResume() {
        super.onResume()
        try {
            wvBili?.onResume()
        } catch (e: Exception) {
        }
    }

}
