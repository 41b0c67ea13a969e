/*
 * Shows a member's profile screen: header details fetched from the server, plus a three-page
 * ViewPager kept in step with a RecyclerView tab strip. initView picks the member to show from
 * startType. When startType is 0 the screen shows the signed-in user, read from the stored "uid".
 * Otherwise it uses the "member_id" extra. initData then sets the follow button's visibility and
 * requests the profile. Tab clicks move the pager through onTabSelected, and pager changes move
 * the tab highlight through onPageSelected, so both always point at the same index.
 */
package com.p.motion.ui.activity.my

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.app.AppFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.MyInfoBean
import com.p.motion.ui.activity.dynamic.ReleaseForumActivity
import com.p.motion.ui.adapter.dynamic.HomePageTabAdapter
import com.p.motion.ui.fragment.BadgeFragment
import com.p.motion.ui.fragment.ExercisePlanFragment
import com.p.motion.ui.fragment.MyDynamicFragment
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.HashMap

/**
 * Acts as both the pager's page listener and the tab adapter's listener, so each side reaches the
 * other only through this class.
 */
class HomePageActivity : AppActivity(), ViewPager.OnPageChangeListener, HomePageTabAdapter.OnTabListener {

    /**
     * Each view is looked up on first access, so it resolves only after the layout from
     * getLayoutId has been set. It is nullable because the lookup can find nothing.
     */
    private val releaseBtn: ImageView? by lazy { findViewById(R.id.releaseBtn) }
    private val backView: ImageView? by lazy { findViewById(R.id.iv_back) }
    private val avatarView: ImageView? by lazy { findViewById(R.id.iv_avatar) }
    private val nicknameView: TextView? by lazy { findViewById(R.id.tv_nickname) }
    private val rankingView: TextView? by lazy { findViewById(R.id.tv_ranking) }
    private val signView: TextView? by lazy { findViewById(R.id.tv_sign) }
    private val tvFollowView: TextView? by lazy { findViewById(R.id.tv_follow) }
    private val fansView: TextView? by lazy { findViewById(R.id.tv_fans) }
    private val levelView: TextView? by lazy { findViewById(R.id.tv_level) }
    private val durationView: TextView? by lazy { findViewById(R.id.tv_duration) }
    private val countView: TextView? by lazy { findViewById(R.id.tv_count) }
    private val followView: AppCompatButton? by lazy { findViewById(R.id.btn_follow) }
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rv_dynamic_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_dynamic_pager) }

    private var tabAdapter: HomePageTabAdapter? = null
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    /**
     * Comes from the "startType" extra, which defaults to 0 when absent. Zero selects the
     * signed-in user's own profile, and any other value selects the member passed in.
     */
    private var startType: Int = 0
    /**
     * Read by the follow callback through this@HomePageActivity, because followMember's parameter
     * of the same name shadows it.
     */
    var memberId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_home_page
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        startType = intent.getIntExtra("startType",0)
        MMKVUtils.getInt("startDynamicType",startType)

        // For example, startType 0 with stored uid "42" gives 42, and startType 1 with extra
        // member_id 7 gives 7.
        memberId = if (startType == 0) {
            MMKVUtils.getString("uid","0")!!.toInt()
        } else {
            intent.getIntExtra("member_id",0)
        }

        // Pages are added in the same order as the tab items below, because onTabSelected and
        // onPageSelected treat a tab index and a page index as the same number.
        pagerAdapter = FragmentPagerAdapter(this)
        pagerAdapter!!.addFragment(MyDynamicFragment.newInstance(memberId.toString(),startType), "动态")
        pagerAdapter!!.addFragment(BadgeFragment.newInstance(memberId), "徽章")
        pagerAdapter!!.addFragment(ExercisePlanFragment.newInstance(), "锻炼方案")
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(this)

        tabAdapter = HomePageTabAdapter(this)
        tabView?.adapter = tabAdapter
        tabAdapter?.addItem("动态")
        tabAdapter?.addItem("徽章")
        tabAdapter?.addItem("锻炼方案")
        tabAdapter?.setOnTabListener(this)
        backView?.setOnClickListener {
            finish()
        }
        releaseBtn?.setOnClickListener {
            // Falls back to "1" when no genderSex value is stored.
            val genderSex: String = MMKVUtils.getString("genderSex","1")!!
            ReleaseForumActivity.start(this, memberId.toString(), genderSex)
        }
        followView?.setOnClickListener {
            // The click reads memberId as it stands at click time, not as it was when the listener
            // was set.
            followMember(context, memberId, followView!!)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        LogUtil.e("启动类型："+startType)
        // The follow button is shown only when another member's profile is open, since following
        // yourself makes no sense here.
        if (startType == 0) {
            followView?.visibility = View.GONE
        } else {
            followView?.visibility = View.VISIBLE
        }
        getMemberInfo(memberId)
    }

    /**
     * Sends the signed-in uid as member_id, the target as to_member_id and status 1; a missing uid
     * is sent as an empty string. A server code of 200 changes the button text and refetches the
     * profile so the counts update. Any other code shows the server's msg.
     */
    private fun followMember(context: Context, memberId: Int, view: TextView) {
        val uid: String? = MMKVUtils.getString("uid","")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = uid ?: ""
        params["to_member_id"] = memberId
        params["status"] = 1
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .followMember(params)
            .enqueue(object : Callback<BaseResponseBean?> {
                override fun onResponse(
                    call: Call<BaseResponseBean?>,
                    response: Response<BaseResponseBean?>
                ) {
                    // Retrofit leaves body() null for unsuccessful responses, so this routes them
                    // to onFailure wrapped in an HttpException. Both paths then show the same
                    // failure toast.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    if (bean.code == 200) {
                        view.text = context.getString(R.string.me_text_30)
                        ToastUtils.show(context.getString(R.string.common_operation_succes))
                        getMemberInfo(this@HomePageActivity.memberId)
                    } else {
                        ToastUtils.show(bean.msg)
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponseBean?>,
                    t: Throwable
                ) {
                    ToastUtils.show(context.getString(R.string.common_operation_failed))
                }
            })
    }

    @SuppressLint("SetTextI18n")
    fun getMemberInfo(memberId: Int) {
        val uid: String? = MMKVUtils.getString("uid","")
        val params: MutableMap<String, Any> = HashMap()
        params["from_member_id"] = uid ?: ""
        params["member_id"] = memberId
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .myInfo(params)
            .enqueue(object : Callback<MyInfoBean?> {
                override fun onResponse(
                    call: Call<MyInfoBean?>,
                    response: Response<MyInfoBean?>
                ) {
                    // Glide refuses a load for a screen that was closed before the answer came.
                    if (isDestroyed) return
                    // A null body takes the failure path, which only logs and leaves the header as
                    // it was.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    if (bean.code == 200) {
                        val data = bean.data
                        LogUtil.e("接收个人数据，${data}")
                        val nick_name = data.nick_name
                        val avatar = data.avatar
                        val sign = data.sign
                        val rank = data.rank

                        nicknameView?.text = nick_name
                        GlideApp.with(this@HomePageActivity)
                            .load(avatar)
                            .into(avatarView!!)
                        // Each string resource is used as a format pattern with one argument
                        // inserted.
                        signView?.text = String.format(getString(R.string.common_autograph),sign)
                        rankingView?.text = String.format(getString(R.string.common_ranking), rank)

                        tvFollowView?.text = data.follow_count.toString()
                        fansView?.text = data.fans_count.toString()
                        levelView?.text = data.level.toString()
                        // all_times is divided by 60 before the suffix is appended, so 3600 is
                        // shown as 60.
                        durationView?.text = (data.all_times / 60).toString() + "分钟"
                        countView?.text = data.lesson_count.toString()
                        // The button text is only ever set here, never reset. Text from an earlier
                        // follow therefore stays even when is_guanzhu is not 1.
                        if (data.is_guanzhu == 1) {
                            followView?.text = getString(R.string.me_text_30)
                        }
                        // Stores vip_type under the "isVip" key on every successful load, for
                        // later reads elsewhere.
                        MMKVUtils.putInt("isVip",data.vip_type)
                    } else {
                        LogUtil.e("接收个人数据失败！，${bean.msg}")
                    }
                }

                override fun onFailure(call: Call<MyInfoBean?>, t: Throwable) {
                    LogUtil.e("接收个人数据失败！，${t}")
                }
            })
    }

    /**
     * Returning true accepts the tab click, and the tab position is used directly as the page
     * index.
     */
    override fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * This also fires when a tab click changed the page, so the highlight is set in this one place
     * for both kinds of change.
     */
    override fun onPageSelected(position: Int) {
        LogUtil.e("当前界面："+position)
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onDestroy() {
        super.onDestroy()
        // Removing the adapter detaches the pager from the fragments it held before the references
        // are dropped.
        viewPager?.adapter = null
        tabAdapter = null
        pagerAdapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    companion object {
        /**
         * Both extras are always put, but member_id is ignored by initView when startType is 0.
         */
        fun start(context: Context, startType: Int, memberId: Int) {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.putExtra("startType", startType)
            intent.putExtra("member_id", memberId)
            context.startActivity(intent)
        }
    }
}
