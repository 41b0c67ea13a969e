/*
 * Loads one member's badge counts from the backend and reveals the matching badge images in the
 * fragment_badge layout. newInstance stores the member id in the fragment arguments, and initData
 * reads it back to start an asynchronous memdalInfo request. A response whose body code is 200 is
 * split into year, level and exercise counts, which go to three visibility methods that each drive
 * their own group of ImageViews. Missing bodies, non-200 codes and transport failures are only
 * logged and leave the views as the layout declared them. Every view field is resolved lazily, so
 * none may be touched before the layout is inflated.
 */
package com.p.motion.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BadgeBean
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @Description: 徽章
 */
class BadgeFragment : TitleBarFragment<HomePageActivity>() {

    /**
     * Memorial (year) badges. controlYearBadge shows the first n of these four in order. Like
     * every view field here, lazy keeps whatever findViewById returns on first access, null
     * included, for the life of this instance.
     */
    private val year1View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_year_1)}

    private val year2View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_year_2)}

    private val year3View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_year_3)}

    private val year4View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_year_4)}

    /**
     * Level badges, nine in all, from levelView up to level9View. controlLevelBadge makes the
     * first n visible and sets the rest to GONE.
     */
    private val levelView: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level)}

    private val level2View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level2)}

    private val level3View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level3)}

    private val level4View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level4)}

    private val level5View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level5)}

    private val level6View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level6)}

    private val level7View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level7)}

    private val level8View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level8)}

    private val level9View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_level9)}

    /**
     * Exercise-day badges, twelve in all. Each is tied to one threshold in controlExerciseBadge:
     * daysView needs 1, days2View 7, and so on up to days12View, which needs 1825.
     */
    private val daysView: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days)}

    private val days2View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days2)}

    private val days3View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days3)}

    private val days4View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days4)}

    private val days5View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days5)}

    private val days6View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days6)}

    private val days7View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days7)}

    private val days8View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days8)}

    private val days9View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days9)}

    private val days10View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days10)}

    private val days11View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days11)}

    private val days12View: ImageView? by lazy {findViewById<ImageView>(R.id.iv_days12)}


    private val llDaysView: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll_days)}

    /**
     * llYearView and llLevelView wrap whole badge groups. The else branches of controlYearBadge
     * and controlLevelBadge hide them when a count falls outside the handled range.
     */
    private val llYearView: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll_year)}

    private val llLevelView: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll_level)}

    private val ll1View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll1)}

    private val ll2View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll2)}

    private val ll3View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll3)}

    private val ll4View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll4)}

    private val ll5View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll5)}

    private val ll6View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll6)}

    private val ll7View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll7)}

    private val ll8View: LinearLayout? by lazy {findViewById<LinearLayout>(R.id.ll8)}


    companion object {
        /**
         * Puts memberId under the key "member_id", which initData reads back, so the two keys must
         * stay identical. Fragment arguments are kept when the system recreates the fragment, so
         * the id is still there after recreation.
         */
        fun newInstance(memberId: Int): BadgeFragment {
            val fragment = BadgeFragment()

            val args = Bundle()
            args.putInt("member_id", memberId)

            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The inflated layout must contain every id looked up by the lazy fields. A missing id gives a
     * null view, and the safe calls then skip it silently.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_badge
    }

    override fun initView() {

    }

    override fun initData() {
        // Reads the member id that newInstance stored and starts the single badge request made by
        // this fragment.
        getBadgeData(getInt("member_id"))

    }

    /**
     * 获取当前你获取的徽章
     */
    private fun getBadgeData(memberId: Int) {
        // The request carries exactly one entry, member_id.
        val params = HashMap<String, Any>()

        params["member_id"] = memberId

        // enqueue returns at once and runs the call in the background. On Android, Retrofit
        // delivers onResponse and onFailure on the main thread by default, which is why the
        // callbacks can change view visibility directly.
        BackstageServiceCreator.create(SolnoNexApi::class.java).memdalInfo(params)
            .enqueue(object : Callback<BadgeBean> {
                override fun onResponse(call: Call<BadgeBean>, response: Response<BadgeBean>) {
                    // A null body, such as Retrofit gives for an HTTP error status, ends the
                    // callback without logging and without touching any badge.
                    val body = response.body() ?: return
                    //接收状态码
                    val code = body.code
                    LogUtil.e("状态码：$code")
                    // Success is judged by the code field inside the body, not by the HTTP status.
                    // Any other code only logs body.msg.
                    if (code == 200) {
                        val data = body.data
                        LogUtil.e("接收徽章数据，$data")


                        //获取锻炼徽章
                        val exerciseBadge = data.lesson_count.toInt()
                        LogUtil.e("锻炼徽章：$exerciseBadge")

                        //纪念徽章
                        val remberBadge = data.year.toInt()
                        LogUtil.e("纪念徽章：$remberBadge")

                        //参与赛事徽章
                        val raceBadge = data.medal_count

                        //等级徽章
                        val levelBadge = data.level_count.toInt()
                        LogUtil.e("等级徽章：$levelBadge")


                        //根据数量显示徽章
                        controlYearBadge(remberBadge)

                        //根据等级显示徽章
                        controlLevelBadge(levelBadge)

                        //根据锻炼天数显示徽章
                        controlExerciseBadge(exerciseBadge)

                    } else {
                        LogUtil.e("接收徽章数据失败！，${body.msg}")

                    }

                }

                // Covers network errors and responses that could not be converted to BadgeBean.
                // The error is only logged, so the badges keep their layout defaults.
                override fun onFailure(call: Call<BadgeBean>, t: Throwable) {
                    LogUtil.e("接收徽章数据失败！，$t")
                }

            })
    }

    /**
     * 锻炼徽章
     */
    private fun controlExerciseBadge(count: Int) {

        //显示锻炼第1天的徽章
        if (count >= 1) {
            daysView?.visibility = View.VISIBLE
        }

        //显示锻炼第7天的徽章
        if (count >= 7) {
            days2View?.visibility = View.VISIBLE
        }

        //显示锻炼第30天的徽章
        if (count >= 30) {
            days3View?.visibility = View.VISIBLE
        }

        //显示锻炼第50天的徽章
        if (count >= 50) {
            days4View?.visibility = View.VISIBLE
        }

        //显示锻炼第100天的徽章
        if (count >= 100) {
            days5View?.visibility = View.VISIBLE
        }

        //显示锻炼第200天的徽章
        if (count >= 200) {
            days6View?.visibility = View.VISIBLE
        }

        //显示锻炼第365天的徽章
        if (count >= 365) {
            days7View?.visibility = View.VISIBLE
        }

        //显示锻炼第550天的徽章
        if (count >= 550) {
            days8View?.visibility = View.VISIBLE
        }

        //显示锻炼第730天的徽章
        if (count >= 730) {
            days9View?.visibility = View.VISIBLE
        }

        //显示锻炼第1100天的徽章
        if (count >= 1100) {
            days10View?.visibility = View.VISIBLE
        }

        //显示锻炼第1460天的徽章
        if (count >= 1460) {
            days11View?.visibility = View.VISIBLE
        }

        //显示锻炼第1825天的徽章
        if (count >= 1825) {
            days12View?.visibility = View.VISIBLE
        }
    }

    /**
     * 控制纪念徽章显示与隐藏
     */
    private fun controlYearBadge(badgeAmount: Int) {
        // Only exact values 1 to 4 are handled. The value n makes the first n year views visible
        // and the others GONE; for example, 3 shows year1View through year3View and hides
        // year4View. Any other value, including 0, negative numbers and 5 or more, hides the whole
        // llYearView container and leaves the single images as they were.
        when (badgeAmount) {
            //获得纪念徽章一枚
            1 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.GONE
                year3View?.visibility = View.GONE
                year4View?.visibility = View.GONE
            }

            //获得纪念徽章二枚
            2 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.GONE
                year4View?.visibility = View.GONE
            }

            //获得纪念徽章三枚
            3 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.VISIBLE
                year4View?.visibility = View.GONE
            }

            //获得纪念徽章四枚
            4 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.VISIBLE
                year4View?.visibility = View.VISIBLE
            }

            else -> {
                llYearView?.visibility = View.GONE
            }
        }
    }

    /**
     * 控制等级徽章显示与隐藏
     */
    private fun controlLevelBadge(level: Int) {
        // Works like controlYearBadge, but for values 1 to 9. For example, 6 shows levelView
        // through level6View and sets level7View to level9View GONE. Every other value hides the
        // llLevelView container instead.
        LogUtil.e("要显示的等级：$level")
        when (level) {
            //获得等级徽章一枚
            1 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.GONE
                level3View?.visibility = View.GONE
                level4View?.visibility = View.GONE
                level5View?.visibility = View.GONE
                level6View?.visibility = View.GONE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章二枚
            2 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.GONE
                level4View?.visibility = View.GONE
                level5View?.visibility = View.GONE
                level6View?.visibility = View.GONE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章三枚
            3 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.GONE
                level5View?.visibility = View.GONE
                level6View?.visibility = View.GONE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章四枚
            4 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.GONE
                level6View?.visibility = View.GONE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章五枚
            5 -> {
                LogUtil.e("要显示的5等级：")
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.VISIBLE
                level6View?.visibility = View.GONE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章六枚
            6 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.VISIBLE
                level6View?.visibility = View.VISIBLE
                level7View?.visibility = View.GONE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章七枚
            7 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.VISIBLE
                level6View?.visibility = View.VISIBLE
                level7View?.visibility = View.VISIBLE
                level8View?.visibility = View.GONE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章八枚
            8 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.VISIBLE
                level6View?.visibility = View.VISIBLE
                level7View?.visibility = View.VISIBLE
                level8View?.visibility = View.VISIBLE
                level9View?.visibility = View.GONE
            }

            //获得等级徽章九枚
            9 -> {
                levelView?.visibility = View.VISIBLE
                level2View?.visibility = View.VISIBLE
                level3View?.visibility = View.VISIBLE
                level4View?.visibility = View.VISIBLE
                level5View?.visibility = View.VISIBLE
                level6View?.visibility = View.VISIBLE
                level7View?.visibility = View.VISIBLE
                level8View?.visibility = View.VISIBLE
                level9View?.visibility = View.VISIBLE
            }

            else -> {
                llLevelView?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns the opposite of the base class's answer, so this fragment always takes the reverse
     * of the inherited status-bar setting.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    /**
     * Adds nothing to the base class's teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
