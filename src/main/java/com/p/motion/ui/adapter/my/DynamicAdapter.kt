/*
 * Shows a list of forum posts, one row per DynamicResBean, and handles likes and deletes from each
 * row. onBindView fills the row's views from bean.resBean: it colours #topic# text, picks the like
 * icon and shows a photo grid that initPhotoGrid builds. A like tap changes the bean first,
 * redraws the row, and then sends the new state through like(). A delete tap calls delForum and
 * removes the row only when the reply has code 200. The grid's click listener is set on the
 * adapter that initPhotoGrid has just installed, so the grid must be built before that listener is
 * attached.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.adapter.BaseRecyclerAdapter
import com.p.motion.adapter.RecyclerViewHolder
import com.p.motion.app.AppAdapter
import com.p.motion.bean.BaseBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.activity.dynamic.DiscussDetailActivity
import com.p.motion.ui.bean.DynamicResBean
import com.p.motion.utils.DateTimeUtil
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VipBadgeUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 *---------------个人中心讨论类目的底部的讨论适配器--------------
 */
class DynamicAdapter(context: Context) : AppAdapter<DynamicResBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    /**
     * Each holder inflates item_article_list once, and each view is looked up lazily on first use,
     * so later binds reuse the same references.
     */
    inner class ViewHolder : AppViewHolder(R.layout.item_article_list) {
        private val ivAvatarView by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val ivDeleteView by lazy { findViewById<ImageView>(R.id.iv_delete) }
        private val ivDelete by lazy { findViewById<ImageView>(R.id.iv_delete) }
        private val nameView by lazy { findViewById<TextView>(R.id.tvName) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }
        private val browseView by lazy { findViewById<TextView>(R.id.tvBrowse) }
        private val praiseNumView by lazy { findViewById<TextView>(R.id.tvPraiseNum) }
        private val reviewNumView by lazy { findViewById<TextView>(R.id.tvReviewNum) }
        private val tv_level by lazy { findViewById<TextView>(R.id.tv_level) }
        private val itemRvView by lazy { findViewById<RecyclerView>(R.id.itemRv1) }
        private val iv_vip by lazy { findViewById<ImageView>(R.id.iv_vip) }
        private val videoBadgeView by lazy { findViewById<TextView>(R.id.tv_video_badge) }
        override fun onBindView(position: Int) {
            val bean = getItem(position)
            // A type of 0 shows the delete icon, and any other type hides it, so only those rows
            // can reach delete().
            if (bean.type == 0) {
                ivDeleteView?.visibility = View.VISIBLE
            } else {
                ivDeleteView?.visibility = View.GONE
            }
            VipBadgeUtils.render(iv_vip, bean.resBean.vip_type)
            VipBadgeUtils.applyNameColor(nameView, bean.resBean.vip_type, resources.getColor(R.color.black))
            // Level 3 becomes "Lv3".
            tv_level?.text = "Lv" + bean.resBean.level
            Glide.with(context)
                .load(bean.resBean.avatar)
                .centerCrop()
                .into(ivAvatarView!!)
            nameView!!.text = bean.resBean.nick_name
            //时间格式
            val str = DateTimeUtil.convertTimestampToDate(bean.resBean.add_time * 1000, "yyyy-MM-dd HH:mm:ss")
            // add_time is treated as seconds and scaled by 1000 before formatting, so 1 becomes
            // 1000 ms.
            timeView!!.text = str
            //内容着色
            //筛选含有#的：每个 #话题# 着色
            val content = bean.resBean.content
            val ss = SpannableString(content)
            // findAll returns matches that do not overlap, so "#a#b#" colours only "#a#" and
            // leaves "b#" plain, and a lone # is never coloured. The end index is range.last + 1
            // because the span end is exclusive.
            Regex("#[^#]*#").findAll(content).forEach { ss.setSpan(ForegroundColorSpan(Color.parseColor("#8F86FC")), it.range.first, it.range.last + 1, 0) }
            contentView!!.text = ss
            browseView!!.text = "浏览 " + bean.resBean.read_num
            //点赞数
            praiseNumView!!.text = bean.resBean.like_num.toString()
            //评论数
            reviewNumView!!.text = bean.resBean.reply_num
            // The badge appears only when has_video is 1, and video_is_vip == 1 picks the VIP
            // wording.
            if (bean.resBean.has_video == 1) {
                videoBadgeView?.visibility = View.VISIBLE
                videoBadgeView?.text = context.getString(
                    if (bean.resBean.video_is_vip == 1) R.string.forum_video_vip_badge else R.string.forum_video_badge
                )
            } else {
                videoBadgeView?.visibility = View.GONE
            }
            //喜欢，收藏图标
            if (bean.resBean.is_like.equals("1")) {
                controPraiseNumView(2, praiseNumView!!)
            } else {
                controPraiseNumView(1, praiseNumView!!)
            }
            // The bean is changed before the request is sent, so like() receives the new status. A
            // liked post with 5 likes becomes "2" with 4 likes, and an unliked one becomes "1"
            // with 6. notifyItemChanged rebinds the row at the position captured during this bind.
            praiseNumView!!.setOnClickListener { view: View? ->
                if (bean.resBean.is_like.equals("1")) {
                    bean.resBean.is_like = "2"
                    bean.resBean.like_num = --bean.resBean.like_num
                    controPraiseNumView(1, praiseNumView!!)
                    notifyItemChanged(position)
                } else {
                    bean.resBean.is_like = "1"
                    bean.resBean.like_num = ++bean.resBean.like_num
                    controPraiseNumView(2, praiseNumView!!)
                    notifyItemChanged(position)
                }
                //点赞接口
                like(bean.resBean.is_like, bean.resBean.forum_id)
            }
            // 去掉首尾各一个字符后得到逗号分隔的图片地址；没有或太短的 photo 得到空串
            val final_photo = bean.resBean.photo?.drop(1)?.dropLast(1) ?: ""
            // The elvis fallback means final_photo is never null, and an empty string hides the
            // grid. For "[a.jpg, b.jpg]", the split gives "a.jpg" and " b.jpg".
            if (final_photo != null && final_photo.length == 0) {
                itemRvView?.setVisibility(View.GONE)
            } else {
                itemRvView?.setVisibility(View.VISIBLE)
                initPhotoGrid(
                    itemRvView!!,
                    final_photo!!.split(","),
                    position
                )
            }
            // The listener goes on this row's own grid adapter (built just above when it has
            // photos), so tapping a photo opens this row's post.
            (itemRvView?.adapter as? BaseRecyclerAdapter<*>)?.setOnItemClickListener { _, _ ->
                val intent = Intent(context, DiscussDetailActivity::class.java)
                intent.putExtra("id", bean.resBean.forum_id)
                intent.putExtra("sex", bean.resBean.sex)
                context.startActivity(intent)
            }
            if (final_photo.length > 0) {
                itemRvView?.setVisibility(View.VISIBLE)
            } else {
                itemRvView?.setVisibility(View.GONE)
            }
            //显示内容详情
            browseView?.setOnClickListener { v: View? ->
                startDiscussDetailActivity(bean)
            }
            // Tapping the review count opens the same detail screen as tapping the browse count.
            reviewNumView?.setOnClickListener { v: View? ->
                startDiscussDetailActivity(bean)
            }
            //删除功能
            ivDelete?.setOnClickListener { v: View? ->
                delete(
                    bean.resBean.forum_id,
                    position
                )
            }
        }

        //删除
        fun delete(id: String?, position: Int) {
            // The member id comes from MMKV, and an empty string is sent when none is stored.
            val uid: String? = MMKVUtils.getString("uid", "")
            val params: MutableMap<String, Any> = HashMap()
            params["id"] = id.toString()
            params["member_id"] = uid ?: ""
            val create = BackstageServiceCreator.create(SolnoNexApi::class.java)
            val baseBeanCall = create.delForum(params)
            // The call runs asynchronously, and position is the index captured when this row was
            // bound, not when the reply arrives.
            baseBeanCall.enqueue(object : Callback<BaseBean?> {
                override fun onResponse(call: Call<BaseBean?>, response: Response<BaseBean?>) {
                    try {
                        val baseBean = response.body()
                        // A null body makes baseBean!! throw, and the catch below turns that into
                        // the failure toast.
                        LogUtil.e("接收到的数据：" + baseBean + "  " + baseBean!!.data)
                        if (baseBean.code == 200) { //执行成功
                            ToastUtils.show("删除成功")
                            // The row is removed only when the server reports code 200; other
                            // codes are just logged.
                            removeItem(position)
                        } else { //执行打印失败信息
                            LogUtil.e("删除帖子失败：" + baseBean.msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.show("删贴失败")
                    }
                }

                // Network failures are only logged, and the row stays in the list.
                override fun onFailure(call: Call<BaseBean?>, t: Throwable) {
                    LogUtil.e("删除帖子失败！$t")
                }
            })
        }

        /**
         * 开启帖子详情
         */
        private fun startDiscussDetailActivity(bean: DynamicResBean) {
            // The screen is started from ActivityManager's top activity rather than the adapter
            // context. Only the id is passed, while the photo grid tap also passes sex.
            val intent = Intent(ActivityManager.getInstance().topActivity, DiscussDetailActivity::class.java)
            intent.putExtra("id", bean.resBean.forum_id)
            ActivityManager.getInstance().topActivity?.startActivity(intent)
            // A type of 0 only adds a log line after the activity has been started.
            if (bean.type == 0) {
                LogUtil.e("个人主页不允许跳转")
            }
        }
    }

    /**
     * 封装photo列表
     */
    private fun initPhotoGrid(view: RecyclerView, photo: List<String>, position: Int) {
        // Each bind installs a fresh 3-column layout manager and adapter, so seven photos fill
        // three rows (3 + 3 + 1).
        val manager = GridLayoutManager(context, 3)
        view.layoutManager = manager
        val photoAdapter = object : BaseRecyclerAdapter<String>(context, photo) {
            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.my_dynamic_item
            }

            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: String?) {
                if (holder != null) {
                    // Spaces are removed because splitting on "," leaves a leading space, as in "
                    // b.jpg".
                    Glide.with(context!!).load(item?.replace(" ", "")).into(holder!!.getImageView(R.id.iv_view))
                }

            }

        }
        view.adapter = photoAdapter
    }

    /**
     * 设置喜欢图标
     * 1.未点赞图标
     * 其他.已点赞图标
     */
    private fun controPraiseNumView(type: Int, textView: TextView) {
        // A type of 1 gives the not-liked icon, and every other value gives the liked one.
        val drawable: Drawable = when (type) {
            1 -> context.resources.getDrawable(R.mipmap.icon_praise_no)
            else -> context.resources.getDrawable(R.mipmap.icon_praise)
        }
        // setCompoundDrawables draws nothing without bounds, so the icon is fixed at 50×46 px and
        // placed to the left of the count.
        drawable.setBounds(0, 0, 50, 46)
        textView.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 点赞网络请求
     */
    private fun like(isLike: String, forumId: String) {
        val uid: String? = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        // status carries the value the click handler has just set: "1" to like, "2" to unlike.
        params["status"] = isLike
        params["forum_id"] = forumId
        params["member_id"] = uid.toString()
        val create = BackstageServiceCreator.create(SolnoNexApi::class.java)
        val likeBeanCall = create.like(params)
        likeBeanCall.enqueue(object : Callback<BaseBean?> {
            override fun onResponse(call: Call<BaseBean?>, response: Response<BaseBean?>) {
                // A missing body is passed to onFailure as an HttpException built from the
                // response, so it is logged the same way as a network error.
                val likeBean = response.body() ?: return onFailure(call, HttpException(response))
                if (likeBean.code == 200) { //执行成功
                    LogUtil.e("点赞上传成功")
                } else { //执行打印失败信息
                    LogUtil.e("点赞上传失败：" + likeBean.msg)
                }
            }

            override fun onFailure(call: Call<BaseBean?>, t: Throwable) {
                LogUtil.e("点赞上传失败！$t")
            }
        })
    }
}
