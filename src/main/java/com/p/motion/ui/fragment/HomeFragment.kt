/*
 * Drives the home screen: it wires click handlers and ads when the view is built, then fills the
 * screen from four asynchronous backend calls made through BackstageServiceCreator and
 * SolnoNexApi. The member info call stores the sex and VIP type in MMKV, the banner call feeds the
 * Banner, and the homepage call fills the calendar, counters and avatar and then chains into the
 * proposals call. Screens share values through MMKV keys rather than fields: mainTypeId and
 * courseLevel are written by the homepage call or the programme click and read back by
 * getDetailsData. Every callback touches views through the nullable getters, so a reply that
 * arrives after the view is destroyed updates nothing through them.
 */
package com.p.motion.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.hjq.base.BaseAdapter
import com.hjq.toast.ToastUtils
import com.hjq.widget.view.SwitchButton
import com.luck.picture.lib.utils.SpUtils
import com.p.motion.R
import com.p.motion.ad.PangleAdManager
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.HomeBannerBean
import com.p.motion.http.model.HomeLessonListBean
import com.p.motion.http.model.HomeLessonListDatas
import com.p.motion.http.model.HomePageBean
import com.p.motion.http.model.HomeProposalsBean
import com.p.motion.http.model.MyInfoBean
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.home.AllProposalsActivity
import com.p.motion.ui.activity.home.ArticleListActivity
import com.p.motion.ui.activity.home.TrainingDetailsActivity
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.ui.activity.my.MyDouActivity
import com.p.motion.ui.activity.my.SportsRecordsActivity
import com.p.motion.ui.adapter.home.HomeBannerImageAdapter
import com.p.motion.ui.adapter.home.PrimaryPromoteAdapter
import com.p.motion.ui.bean.IntroduceListBaen
import com.p.motion.utils.AppUtils
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VipBadgeUtils
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * Hosted by HomeActivity; the switch listener only shows a toast with the new checked state.
 */
class HomeFragment : TitleBarFragment<HomeActivity>(),
    SwitchButton.OnCheckedChangeListener {

    companion object {

        /**
         * Puts the title into the arguments bundle under the key "title", which initData reads
         * back under the same key.
         */
        fun newInstance(title: String): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Lives in the companion, so one value is shared by every instance for the life of the
         * process; a click on a lesson card sets it to that card's position plus one, so the first
         * card gives 1.
         */
        var day_time = 1
    }

    // Looked up on the current view each time: the pager destroys and recreates the view while
    // this fragment lives on.
    private val dayExerciseView: TextView? get() = view?.findViewById(R.id.tv_day_exercise)
    private val avatarView: ImageView? get() = view?.findViewById(R.id.iv_avatar)
    private val ivBannerView:ImageView? get() = view?.findViewById(R.id.iv_banner)
    private val udiView:TextView? get() = view?.findViewById(R.id.tv_udi)
    private val balanceView:TextView? get() = view?.findViewById(R.id.tv_balance)
    private val nicknameView:TextView? get() = view?.findViewById(R.id.tv_nickname)
    private val numberView:TextView? get() = view?.findViewById(R.id.tv_number)
    private val monthView:TextView? get() = view?.findViewById(R.id.tv_month)
    private val taskNumberView:TextView? get() = view?.findViewById(R.id.tv_task_number)
    private val taskExplainView:TextView? get() = view?.findViewById(R.id.tv_task_explain)
    private val tv_primary:TextView? get() = view?.findViewById(R.id.tv_primary)
    private val primaryTitleView:TextView? get() = view?.findViewById(R.id.tv_primary_title)
    private val primaryContentView:TextView? get() = view?.findViewById(R.id.tv_primary_content)
    private val primaryView:RecyclerView? get() = view?.findViewById(R.id.rcv_primary)
    private val proposalsView:LinearLayout? get() = view?.findViewById(R.id.ll_proposals)
    private val ilMemberView:ImageView? get() = view?.findViewById(R.id.iv_member)
    private val iv_vip: ImageView? get() = view?.findViewById(R.id.iv_vip)
    private val ivWeekView:ImageView? get() = view?.findViewById(R.id.iv_week)
    private val clProgrammeView:ConstraintLayout? get() = view?.findViewById(R.id.cl_programme)
    private val clAd:ConstraintLayout? get() = view?.findViewById(R.id.cl_ad)
    private val calendarView: CalendarView? get() = view?.findViewById(R.id.calendarView)
    private val ll_number: LinearLayout? get() = view?.findViewById(R.id.ll_number)
    private val btn_activate_now:AppCompatButton? get() = view?.findViewById(R.id.btn_activate_now)

    val uid=""

    /**
     * Stays null until initView looks it up; addBanner casts it to its concrete generic type
     * before using it.
     */
    private var mBanner: Banner<*,*>? = null
    /**
     * Cleared at the start of each banner request and then filled from the reply before it is
     * handed to addBanner.
     */
    private val bannerImageList: MutableList<IntroduceListBaen> = ArrayList()
    /**
     * Holds the same items the adapter shows, so a click position can index it directly for the
     * lesson's type, id, level and title.
     */
    private val primaryPromoteList: MutableList<HomeLessonListDatas> = ArrayList()
    /**
     * Sent as the sex field by the proposals request and as an extra to the proposals screen;
     * nothing shown here changes it from 1.
     */
    internal var sex = 1
    private var adapter: PrimaryPromoteAdapter? = null
    private var programmeId = 0
    /**
     * Taken from the first proposal's type_id, and written to mainTypeId when the programme card
     * is clicked.
     */
    private var programmeTypeId=0
    private var isVip = 0
    internal var genderGuideShown: Boolean = false

    /**
     * Sets up the view once: the ad block's visibility, click targets, the horizontal lesson list
     * and, only while PangleAdManager is enabled, the reward button and interstitial.
     */
    override fun initView() {
        // Reads the stored jiliOpen flag, which defaults to false, so the ad block stays hidden
        // unless that flag was saved as true.
        if (SpUtils.getBoolean(getContext(), "jiliOpen", false)) {
            clAd?.visibility = View.VISIBLE
        } else {
            clAd?.visibility = View.GONE
        }
        // The banner is looked up once here, not through a getter like the other views, so
        // addBanner works on this instance.
        mBanner = findViewById<View>(R.id.banner_train) as Banner<*, *>?

        monthView?.let {
            it.text = AppUtils.getMonth(requireContext())
        }

        // Opened through startActivityLauncher rather than startActivity, so returning from the
        // proposals screen, whatever its result, reloads the lesson list.
        proposalsView?.setOnClickListener {
            val intent = Intent(context, AllProposalsActivity::class.java)
            intent.putExtra("sex", sex)
            intent.putExtra("isVip", isVip)
            startActivityLauncher.launch(intent)
        }

        // Fills the string resource's format placeholder with a number from AppUtils.getRandom.
        udiView!!.text = String.format(getString(R.string.common_udi), AppUtils.getRandom().toString())

        // Writes false to the isShowStart key every time the view is built.
        MMKVUtils.putBoolean("isShowStart", false)

        adapter = PrimaryPromoteAdapter(requireContext())
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        primaryView?.setLayoutManager(layoutManager)
        // The click reads primaryPromoteList by position, which matches the adapter because both
        // are filled together in getDetailsData.
        adapter?.setOnItemClickListener(object :
            BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                day_time=position+1
                TrainingDetailsActivity.start(requireContext(),primaryPromoteList[position].type_id,primaryPromoteList[position].id,primaryPromoteList[position].all_level,primaryPromoteList[position].title)
            }
        })
        primaryView?.setAdapter(adapter)
        val secondsToHoursMinutes = AppUtils.convertSecondsToHoursMinutes(3780L)
        val hours = secondsToHoursMinutes.first
        val minutes = secondsToHoursMinutes.second
        LogUtil.e( "$hours 小时 $minutes 分钟")

        ivBannerView?.setOnClickListener {
            ArticleListActivity.start(requireContext())
        }

        ivWeekView?.setOnClickListener {
            //周
            SportsRecordsActivity.start(requireContext(),3)
        }

        // The three MMKV writes must come before getDetailsData, which reads mainTypeId and
        // courseLevel back out of MMKV to build its request; the level is reset to 1 on every
        // click.
        clProgrammeView?.setOnClickListener {
            MMKVUtils.putInt("mainTypeId",programmeTypeId)
            MMKVUtils.putString("mainTitle",primaryTitleView?.text.toString().trim())
            MMKVUtils.putInt("courseLevel", 1)
            getDetailsData()
        }

        avatarView?.setOnClickListener {
            val uid = MMKVUtils.getString("uid", "0")
            // The stored uid defaults to "0" and is parsed with toInt, so the profile screen gets
            // member 0 when no uid is saved; a stored value that is not an integer throws.
            HomePageActivity.start(requireContext(),0,uid!!.toInt())
        }

        balanceView?.setOnClickListener {
            MyDouActivity.start(requireContext())
        }

        ll_number?.setOnClickListener {
            SportsRecordsActivity.start(requireContext(),2)
        }

        // The reward button, the interstitial and the reward listener are only set up while the ad
        // manager reports it is enabled.
        if (PangleAdManager.isEnabled()) {
            btn_activate_now?.setOnClickListener {
                // Checked in order: a loaded reward is shown, a load in progress only gets a
                // toast, and otherwise a new load starts under the stored uid.
                when {
                    PangleAdManager.isRewardValid() -> PangleAdManager.showReward(requireActivity())
                    PangleAdManager.isRewardLoading() ->
                        ToastUtils.show("请稍等2秒，广告正在拉取中")
                    else -> {
                        PangleAdManager.loadReward(requireActivity(), MMKVUtils.getString("uid", "0"))
                        ToastUtils.show("开始拉取广告，请3秒后点击试试")
                    }
                }
            }
            // Uses the isVip value in MMKV as it stands when initView runs; getBadgeData writes it
            // only after its request returns.
            if (MMKVUtils.getInt("isVip", 0) != 1) {
                showOpenAd()
            }
            initAd()
        }
    }

    /**
     * Asks the ad manager to show an interstitial; each listener callback is empty, so nothing
     * here reacts to a show, a close or an error.
     */
    fun showOpenAd() {
        PangleAdManager.showInterstitial(requireActivity(), object : PangleAdManager.InterstitialListener {
            override fun onInterstitialShow() {}
            override fun onInterstitialClose() {}
            override fun onInterstitialError(message: String) {}
        })
    }

    /**
     * Sets the reward listener before the first load, so its close callback, which starts loading
     * the next reward, is already in place for the first ad shown.
     */
    fun initAd() {
        PangleAdManager.setRewardListener(object : PangleAdManager.RewardListener {
            override fun onRewardLoaded() {}
            override fun onRewardVerify(rewardVerify: Boolean, amount: Int, name: String) {}
            override fun onRewardShow() {}
            // 关闭后预加载下一条
            override fun onRewardClose() = PangleAdManager.loadReward(requireActivity(), MMKVUtils.getString("uid", "0"))
            override fun onRewardError(message: String) {}
        })
        // Starts loading a reward right away, so the button's first press can find a valid reward.
        PangleAdManager.loadReward(requireActivity(), MMKVUtils.getString("uid", "0"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Reloads the homepage data each time the fragment resumes, which also refreshes the calendar
     * marks, counters and proposals chained from it.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Starts the member info, homepage and banner requests together; they run independently and
     * their replies can arrive in any order.
     */
    override fun initData() {

        val string = getString("title")
        getBadgeData(MMKVUtils.getString("uid", "").toString())
        getData()
        getBannerData()
    }

    /**
     * Asks for the member's own info; on a code 200 it stores the sex and VIP type in MMKV and
     * draws the VIP badge.
     */
    private fun getBadgeData(memberId: String) {
        val requestBody = HashMap<String, Any>()
        requestBody["member_id"] = memberId
       BackstageServiceCreator.create(SolnoNexApi::class.java).myInfo(requestBody).enqueue(object :
           retrofit2.Callback<MyInfoBean> {
                   override fun onResponse(call: Call<MyInfoBean>, response: Response<MyInfoBean>) {
                       // body() is null unless the response succeeded: an HTTP error goes to onFailure.
                       val bean = response.body() ?: return onFailure(call, HttpException(response))
                       if (bean.code == 200) {
                           val data = bean.data
                           LogUtil.e("接收个人数据，$data")
                           val getSex = data.sex
                           // The forum screens post and list by the member's sex, read as genderSex.
                           MMKVUtils.putString("genderSex", getSex.toString())
                           // Later read by initView's ad check, which shows the interstitial only
                           // when this value is not 1.
                           MMKVUtils.putInt("isVip", data.vip_type)
                           VipBadgeUtils.render(iv_vip, data.vip_type)
                       } else {
                           LogUtil.e("接收个人数据失败！，${bean.msg}")
                       }
                   }

                   override fun onFailure(call: Call<MyInfoBean>, t: Throwable) {
                       LogUtil.e("接收个人数据失败！，$t")
                   }
               })
    }

    /**
     * 添加Banner
     */
    private fun addBanner(bannerImageList: List<IntroduceListBaen>) {
        //初始化数据
        LogUtil.e("banner图片列表：" + bannerImageList.size)
        // A new adapter is built from the list each time this runs, and it is set on the same
        // Banner instance.
        val adapter = HomeBannerImageAdapter(bannerImageList)
        //设置指示器
        (mBanner as Banner<IntroduceListBaen, HomeBannerImageAdapter>).let {
            // Ties the banner's auto-play to the activity's lifecycle rather than to this
            // fragment's view.
            it.addBannerLifecycleObserver(requireActivity())
            it.setIndicator(CircleIndicator(requireActivity()))
            it.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            it.setAdapter(adapter)
            it.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            })
            // Every banner item opens the same article list; the clicked item and its id are only
            // logged.
            it.setOnBannerListener { baen, i ->
                LogUtil.e("点击的数据：$baen" + " 下标：" + i + " 学校ID：${adapter.getData(i)?.id}")
                ArticleListActivity.start(requireContext())
            }
            // Turns on automatic looping through the pages.
            it.isAutoLoop(true)
        }
    }

    /**
     * 首页数据
     */
    private fun getData() {
        // A missing uid becomes an empty member_id rather than leaving the field out.
        val uid = MMKVUtils.getString("uid", "")
        val requestBody = HashMap<String, Any>()
        requestBody["member_id"] = uid ?: ""

        BackstageServiceCreator.create(SolnoNexApi::class.java).homepage(requestBody).enqueue(object :
            Callback<HomePageBean> {
            override fun onResponse(call: Call<HomePageBean>, response: Response<HomePageBean>) {
                val isSuccessful = response.isSuccessful

                // A failed HTTP status is dropped without a toast or log; only a successful status
                // reaches the code checks.
                if (isSuccessful) {
                    val bean = response.body()
                    LogUtil.e("接收数据：$bean")
                    if (bean!!.code == 200) {
                        val data = bean.data

                        // 按日期标记打卡记录
                        val schemeMap = HashMap<String, Calendar>()
                        // When the calendar view is gone, currentDay is 0, so every listed day
                        // takes the last branch below.
                        val currentDay = calendarView?.curDay ?: 0
                        data.days_list?.forEach {
                            // Removes the dashes and reads the first four digits as the year, the
                            // next two as the month and the rest as the day, so the time must be a
                            // dashed date with a four-digit year and two-digit month.
                            val replace = it.time.replace("-","")
                            val year = replace.substring(0, 4).toInt()
                            val month = replace.substring(4, 6).toInt()
                            val day = replace.substring(6).toInt()
                            // Only the day of the month is compared with the calendar's current
                            // day: earlier days get only the 中 mark, the current day gets only 早,
                            // and later days get all three.
                            val scheme = if (day < currentDay) {
                                getSchemeCalendar(year, month, day, -5792506,"ok",0,1,0)
                            } else if (day == currentDay) {
                                getSchemeCalendar(year, month, day, -3055634,"ok",1,0,0)
                            } else {
                                getSchemeCalendar(year, month, day, -13853537,"ok",1,1,1)
                            }
                            // Keyed by the Calendar's string form, so two entries with the same
                            // string form leave only the later one in the map.
                            schemeMap[scheme.toString()] = scheme
                        }
                        calendarView?.setSchemeDate(schemeMap)
                        calendarView?.setOnMonthChangeListener(object :
                            CalendarView.OnMonthChangeListener {
                            override fun onMonthChange(year: Int, month: Int) {
                                LogUtil.e("自定义点击的数据：$year  $month")
                            }
                        })

                        // VIP members see this week's finished and total counts from the reply;
                        // everyone else sees a fixed 0/1.
                        if (bean.data.is_vip==1){
                            nicknameView?.text =bean.data.nikename+"[本周已完成 "+bean.data.week_finished+"/"+bean.data.week_all+"]"
                        }else{
                            nicknameView?.text =bean.data.nikename+"[本周已完成 0/1]"
                        }

                        // The task counter turns green only when task_finished is 1; any other
                        // value uses the title text color.
                        if (bean.data.task_finished==1){
                            taskNumberView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
                        }else{
                            taskNumberView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.ic_title_text_color))
                        }

                        taskNumberView?.text = "${bean.data.task_num}/${bean.data.need_tasks}"
                        balanceView?.text =bean.data.dou.toString()
                        numberView?.text = bean.data.contiuous_num.toString()
                        // Indexes the first item of both nested lesson lists, so the reply must
                        // carry at least one lesson type that holds at least one lesson, or this
                        // line throws.
                        avatarView?.let { GlideApp.with(requireContext()).load(bean.data.lesson_list[0].lesson_list[0].photo).into(it) }
                        // Overwrites mainTypeId with the first lesson type's id on each homepage
                        // load, so getDetailsData uses that type until the programme card is
                        // clicked.
                        MMKVUtils.putInt("mainTypeId",bean.data.lesson_list[0].id)

                        // The proposals request only starts after a homepage reply with code 200,
                        // so it always follows the values written above.
                        getAllProposalsData(sex)
                    } else {
                        // Any code other than 200 hides the dialog and shows the server's message.
                        hideDialog()
                        toast(bean.msg)
                    }
                }

            }

            override fun onFailure(call: Call<HomePageBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }


        })
    }

    private var programmeLevel:MutableList<String> = ArrayList()

    /**
     * 课程数据
     */
    internal fun getDetailsData() {
        // Every request parameter comes from MMKV, so callers set mainTypeId and courseLevel
        // before calling; courseLevel defaults to 1.
        val uid = MMKVUtils.getString("uid", "")
        val typeId = MMKVUtils.getInt("mainTypeId",0)
        val mapParams: MutableMap<String, Any> = HashMap()
        val level: Int = MMKVUtils.getInt("courseLevel",1)

        mapParams["member_id"] = uid ?: ""
        // A type id of 0, which is also the default when the key is missing, leaves type_id out of
        // the request.
        if (typeId!=0){
            mapParams["type_id"] = typeId
        }
        mapParams["level"] = level

        BackstageServiceCreator.create(SolnoNexApi::class.java).lesson_list(mapParams).enqueue(object : Callback<HomeLessonListBean> {
            override fun onResponse(call: Call<HomeLessonListBean>, response: Response<HomeLessonListBean>) {

                val isSuccessful = response.isSuccessful
                val code = response.code()
                // For a 400, the message comes from the error body parsed as BaseResponseBean. Any
                // other failed status has a null body() and goes to onFailure.
                if (!isSuccessful && code == 400) {
                    // Reads the error body as text and parses it with Gson; a 400 then shows the
                    // parsed message and stops before body() is read.
                    val string = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", string)
                    val person = GsonUtils.fromJson(string, BaseResponseBean::class.java)
                    ToastUtils.show("失败 " + person!!.msg)
                    return
                }
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：$bean")
                Log.e("TAG", "onResponse:" + bean.code + " ")
                when (bean.code) {
                    200 -> {
                        val res = bean.data.res
                        // The list is emptied and filled from res before the adapter receives it,
                        // only on a 200, so the adapter always shows what the list holds.
                        primaryPromoteList.clear()
                        primaryPromoteList.addAll(res)
                        adapter?.setData(primaryPromoteList)
                        // An empty res leaves the programme and its title as they were.
                        if (res.isNotEmpty()) {
                            programmeId = res[0].id
                            tv_primary?.text = res[0].title
                        }
                    }
                    // Code 201 shows the message, removes mainTypeId and calls this method again,
                    // so the repeat request goes out without a type_id.
                    201 -> {
                        toast(bean.msg)
                        MMKVUtils.remove("mainTypeId")
                        getDetailsData()
                    }
                    // Code 401 wipes all of MMKV, including the uid, opens the login screen and
                    // finishes the host.
                    401 -> {
                        toast(bean.msg)
                        MMKVUtils.clearAll()
                        LoginActivity.start(context!!)
                        finish()
                    }

                    else -> {
                        hideDialog()
                        toast(bean.msg)
                    }
                }
            }

            override fun onFailure(call: Call<HomeLessonListBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    /**
     * Registered in a property initializer, which runs while the fragment is built, since the
     * activity result API only accepts registration before the fragment is created. The result
     * itself is ignored: any return reloads the lesson list.
     */
    private val startActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _: ActivityResult? ->
        getDetailsData()
        LogUtil.e("result调用")
    }


    /**
     * 自定义日历
     */
    internal fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String,zao:Int,zhong:Int,wan:Int): Calendar {
        // Builds one calendar cell: the date, the base color and text, then up to three sub-marks
        // chosen by the three flags, where only a value of 1 adds a mark.
        val calendar = Calendar()
        calendar.setYear(year)
        calendar.setMonth(month)
        calendar.setDay(day)
        calendar.setSchemeColor(color)
        calendar.setScheme(text)
        // 早 takes the color passed in, while 中 and 晚 use fixed colors, so a call with flags 1, 0,
        // 0 adds one 早 mark in the caller's color.
        if (zao==1){
            calendar.addScheme(color, "早")
        }
        if (zhong==1){
            calendar.addScheme(-3055634, "中")
        }
        if (wan==1){
            calendar.addScheme(-12490271, "晚")
        }
        return calendar
    }


    /**
     * 首页banner
     */
    private fun getBannerData() {
        // Emptied before the request goes out, so the list is empty while the reply is pending.
        bannerImageList.clear()
        val requestBody = HashMap<String, Any>()
        // Asks for banners of type 1.
        requestBody["type"] = 1

        BackstageServiceCreator.create(SolnoNexApi::class.java).bannerList(requestBody).enqueue(object :
            Callback<HomeBannerBean> {
            override fun onResponse(call: Call<HomeBannerBean>, response: Response<HomeBannerBean>) {
                val isSuccessful = response.isSuccessful
                val code = response.code()

                if (!isSuccessful && code == 400) {
                    val string = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", string)
                    val person = GsonUtils.fromJson<BaseResponseBean>(string, BaseResponseBean::class.java)
                    ToastUtils.show("失败 " + person!!.msg)
                    return
                }
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收banner数据：$bean")
                // On a code 200 the list is converted into IntroduceListBaen entries and handed to
                // addBanner; any other code hides the dialog and shows a generic failure toast.
                if (bean.code == 200) {
                    val iterator = bean.data.iterator()
                    if (iterator.hasNext()) {
                        val datum = iterator.next()
                        bannerImageList.add(IntroduceListBaen(datum.id, datum.photo, datum.type, datum.url))
                    }
                    // Runs on every code 200, even with an empty list, so the banner is always
                    // given a fresh adapter.
                    addBanner(bannerImageList)
                } else {
                    hideDialog()
                    toast("获取数据失败")
                }

            }

            override fun onFailure(call: Call<HomeBannerBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    /**
     * 首页推荐
     */
    internal fun getAllProposalsData(sex:Int) {
        val uid = MMKVUtils.getString("uid", "")
        val requestBody = HashMap<String, Any>()
        requestBody["member_id"] = uid ?: ""
        requestBody["sex"] = sex
        // is_vip is always sent as 2 and sex comes from the argument, so the request does not
        // depend on the member's stored VIP state.
        requestBody["is_vip"] = 2

        BackstageServiceCreator.create(SolnoNexApi::class.java).lessonTypeList(requestBody).enqueue(object:retrofit2.Callback<HomeProposalsBean>{
            override fun onResponse(call: Call<HomeProposalsBean>, response: Response<HomeProposalsBean>) {
                val isSuccessful = response.isSuccessful
                val code = response.code()

                if (!isSuccessful && code == 400) {
                    val string = response.errorBody()!!.string()
                    LogUtil.e("Error code 400", string)
                    val person = GsonUtils.fromJson<BaseResponseBean>(string, BaseResponseBean::class.java)
                    ToastUtils.show("失败 " + person!!.msg)
                    return
                }
                val bean = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：$bean")
                if (bean.code == 200) {
                    // With an empty list the card keeps its old title, duration, image and type
                    // id.
                    if (bean.data.size>0) {
                        bean.data.let {

                            primaryTitleView?.text = it[0].type_name
                            // The time field holds seconds and is shown through AppUtils as
                            // minutes and seconds.
                            primaryContentView?.text = AppUtils.formatSecondsToMinutesAndSeconds(it[0].time.toLong())
                            // Saved so the programme card's click can write this type into
                            // mainTypeId before getDetailsData reads it.
                            programmeTypeId=it[0].type_id
                            ilMemberView?.let { view -> GlideApp.with(requireContext()).load(it[0].photo).into(view) }
                        }
                    }
                } else{
                    hideDialog()
                    toast("获取数据失败")
                }

            }

            override fun onFailure(call: Call<HomeProposalsBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })
    }

    /**
     * Returns the opposite of the base class's setting, so the status bar state this fragment
     * reports is flipped from what the base class reports.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    /**
     * Shows the new checked state of the switch in a toast.
     */
    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        toast(checked)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

}
