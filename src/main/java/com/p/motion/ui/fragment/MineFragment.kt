/*
 * Shows the signed-in member's profile summary and the entry points to the account screens. On
 * each resume it sends two independent requests keyed by the uid stored in MMKV. The first fills
 * the name, sign, counts, level, rank, VIP time, badge and avatar, and copies several profile
 * fields back into MMKV for other screens. The second shows or hides the unread-message dot.
 * Replies arrive asynchronously and write only to views found at that moment, so a reply that
 * comes back while the page has no view changes nothing on screen. onClick dispatches taps on the
 * registered views by id.
 */
package com.p.motion.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.MyInfoBean
import com.p.motion.http.model.UnreadCountBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.my.ActivateNowActivity
import com.p.motion.ui.activity.my.CardExchangeActivity
import com.p.motion.ui.activity.my.FollowActivity
import com.p.motion.ui.activity.my.InviteFriendsActivity
import com.p.motion.ui.activity.my.LiveChatSupportActivity
import com.p.motion.ui.activity.my.MessageCenterActivity
import com.p.motion.ui.activity.my.MoreExerciseRecordActivity
import com.p.motion.ui.activity.my.MyBadgeActivity
import com.p.motion.ui.activity.my.MyDouActivity
import com.p.motion.ui.activity.my.MyLevelActivity
import com.p.motion.ui.activity.my.MyWebActivity
import com.p.motion.ui.activity.my.RankActivity
import com.p.motion.ui.activity.my.SportsRecordsActivity
import com.p.motion.ui.activity.setting.EditProfileActivity
import com.p.motion.ui.activity.setting.SettingsActivity
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VipBadgeUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 我的标签页：个人资料、关注/粉丝、积分、记录和会员入口
 */
class MineFragment : TitleBarFragment<HomeActivity>() {

    // Looked up on each use: the pager drops this page's views when it is far off screen and makes new ones,
    // and an answer may come back while there are none.
    private val avatarView: ImageView? get() = view?.findViewById(R.id.iv_avatar)
    private val nicknameView: TextView? get() = view?.findViewById(R.id.tv_nickname)
    private val signView: TextView? get() = view?.findViewById(R.id.tv_sign)
    private val followView: TextView? get() = view?.findViewById(R.id.tv_follow)
    private val fansView: TextView? get() = view?.findViewById(R.id.tv_fans)
    private val levelView: TextView? get() = view?.findViewById(R.id.tv_level)
    private val rankView: TextView? get() = view?.findViewById(R.id.tv_rank)
    private val vipTimeView: TextView? get() = view?.findViewById(R.id.tv_vip_time)
    private val ivVip: ImageView? get() = view?.findViewById(R.id.iv_vip)
    /**
     * The red dot over the message icon, shown only when the unread count is above zero.
     */
    private val messageDot: View? get() = view?.findViewById(R.id.v_message_dot)

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun initView() {
        // Each id here needs a branch in onClick, because the when there has no else and an id
        // without a branch does nothing when tapped.
        setOnClickListener(R.id.iv_avatar, R.id.iv_settings, R.id.iv_message, R.id.ll_follow, R.id.ll_fans,
            R.id.ll_dou, R.id.ll_level, R.id.ll_badge, R.id.ll_rank, R.id.ll_invite_friends, R.id.ll_card, R.id.tv_record,
            R.id.cl_exercise_record, R.id.btn_activate_now, R.id.xy, R.id.iv_cs)
    }

    /**
     * Loading happens in onResume instead, which also runs when the tab is first shown.
     */
    override fun initData() {}

    /**
     * Every return to the tab reloads the data, so edits made on the other screens show up.
     */
    override fun onResume() {
        super.onResume()
        getMyInfo()
        // The two requests are independent and may finish in either order.
        getUnreadCount()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The !! throws if the fragment is no longer attached to its activity, while the other
            // branches only need a context.
            R.id.iv_avatar -> EditProfileActivity.start(getAttachActivity()!!)
            R.id.iv_settings -> SettingsActivity.start(requireContext())
            R.id.iv_message -> MessageCenterActivity.start(requireContext())
            // The second argument chooses the list: 0 for the follow row and 1 for the fans row
            // below.
            R.id.ll_follow -> FollowActivity.start(requireContext(), 0)
            R.id.ll_fans -> FollowActivity.start(requireContext(), 1)
            R.id.ll_dou -> MyDouActivity.start(requireContext())
            R.id.ll_level -> MyLevelActivity.start(requireContext())
            R.id.ll_badge -> MyBadgeActivity.start(requireContext())
            R.id.ll_rank -> RankActivity.start(requireContext())
            R.id.ll_invite_friends -> InviteFriendsActivity.start(requireContext())
            R.id.ll_card -> CardExchangeActivity.start(requireContext())
            R.id.tv_record -> SportsRecordsActivity.start(requireContext(), 1)
            R.id.cl_exercise_record -> MoreExerciseRecordActivity.start(requireContext())
            R.id.btn_activate_now -> ActivateNowActivity.start(requireContext(), "开通会员", "解锁会员专属权益")
            R.id.xy -> MyWebActivity.start(requireContext())
            // Passes the avatar URL that getMyInfo caches in MMKV, or an empty string if no
            // profile reply has stored one yet.
            R.id.iv_cs -> LiveChatSupportActivity.start(requireContext(), MMKVUtils.getString("avatar", "").toString())
        }
    }

    private fun getMyInfo() {
        val requestBody = HashMap<String, Any>()
        // With no stored uid, the request carries an empty member_id.
        requestBody["member_id"] = MMKVUtils.getString("uid", "").toString()
        BackstageServiceCreator.create(SolnoNexApi::class.java).myInfo(requestBody).enqueue(object : Callback<MyInfoBean> {
            override fun onResponse(call: Call<MyInfoBean>, response: Response<MyInfoBean>) {
                val bean = response.body()
                // A null body also fails this test because null is not 200, so bean is non-null
                // after this point.
                if (bean?.code != 200) {
                    LogUtil.e("接收个人数据失败！，${bean?.msg}")
                    return
                }
                val data = bean.data
                nicknameView?.text = data.nick_name
                signView?.text = data.sign
                followView?.text = data.follow_count.toString()
                fansView?.text = data.fans_count.toString()
                // The level gets an Lv prefix, so a level of 3 shows as Lv3.
                levelView?.text = "Lv${data.level}"
                rankView?.text = data.rank.toString()
                vipTimeView?.text = data.vip_time
                VipBadgeUtils.render(ivVip, data.vip_type)
                // Glide is bound to this fragment's lifecycle, and the load is skipped when there
                // is no avatar view.
                avatarView?.let { GlideApp.with(this@MineFragment).load(data.avatar).into(it) }
                // EditProfileActivity shows these first; InviteFriendsActivity encodes qr_url.
                MMKVUtils.putString("gender", if (data.sex == 2) "男" else if (data.sex == 1) "女" else "")
                MMKVUtils.putString("nickName", data.nick_name)
                MMKVUtils.putString("birthday", data.birthday)
                // Stored as province-city, so a province P and a city C give P-C. An empty
                // province stores an empty string even if a city is set.
                MMKVUtils.putString("address", if (data.province.isEmpty()) "" else data.province + "-" + data.city)
                MMKVUtils.putString("sign", data.sign)
                MMKVUtils.putString("avatar", data.avatar)
                MMKVUtils.putString("qr_url", data.qr_url)
            }

            override fun onFailure(call: Call<MyInfoBean>, t: Throwable) {
                // Network and parse failures are only logged, and the screen keeps the values it
                // showed before.
                LogUtil.e("接收个人数据失败！，$t")
            }
        })
    }

    private fun getUnreadCount() {
        val requestBody = HashMap<String, Any>()
        requestBody["member_id"] = MMKVUtils.getString("uid", "").toString()
        BackstageServiceCreator.create(SolnoNexApi::class.java).unreadCount(requestBody).enqueue(object : Callback<UnreadCountBean> {
            override fun onResponse(call: Call<UnreadCountBean>, response: Response<UnreadCountBean>) {
                // A missing body, data map or count key all read as 0, which hides the dot.
                val count = response.body()?.data?.get("count") ?: 0
                messageDot?.visibility = if (count > 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<UnreadCountBean>, t: Throwable) {
                // On failure the dot keeps whatever state it last had.
                LogUtil.e("未读数获取失败！，$t")
            }
        })
    }
}
