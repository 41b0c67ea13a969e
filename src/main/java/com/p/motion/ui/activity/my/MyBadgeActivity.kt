/*
 * Shows the signed-in user's badge page by fetching one badge record for the stored uid and
 * filling the header with name, avatar, formatted id and badge count. initData starts the single
 * request, and a successful reply is passed to three visibility methods for the year, level and
 * exercise counts. Each of these methods touches its own set of icons and row containers, so their
 * order does not change the result. No state is kept between calls except the lazily cached view
 * references.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.glide.GlideApp
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BadgeBean
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * @description: 我的徽章
 */
class MyBadgeActivity : AppActivity() {
    /**
     * Each lookup runs once on first access and is then cached. A first access made before the
     * content view holds activity_my_badge would cache null for good.
     */
    private val avatarView by lazy { findViewById<ShapeableImageView>(R.id.iv_avatar) }
    private val nameView by lazy { findViewById<TextView>(R.id.tv_name) }
    private val udiView by lazy { findViewById<TextView>(R.id.tv_udi) }
    private val tvCountView by lazy { findViewById<TextView>(R.id.tv_count) }
    private val backView by lazy { findViewById<ImageView>(R.id.iv_back) }

    /**
     * The four year icons: controlYearBadge shows the first n of them for a year count n from 1 to
     * 4.
     */
    private val year1View by lazy { findViewById<ImageView>(R.id.iv_year_1) }
    private val year2View by lazy { findViewById<ImageView>(R.id.iv_year_2) }
    private val year3View by lazy { findViewById<ImageView>(R.id.iv_year_3) }
    private val year4View by lazy { findViewById<ImageView>(R.id.iv_year_4) }

    /**
     * The nine level icons, with levelView as the first; controlLevelBadge shows the first n for a
     * level count n from 1 to 9.
     */
    private val levelView by lazy { findViewById<ImageView>(R.id.iv_level) }
    private val level2View by lazy { findViewById<ImageView>(R.id.iv_level2) }
    private val level3View by lazy { findViewById<ImageView>(R.id.iv_level3) }
    private val level4View by lazy { findViewById<ImageView>(R.id.iv_level4) }
    private val level5View by lazy { findViewById<ImageView>(R.id.iv_level5) }
    private val level6View by lazy { findViewById<ImageView>(R.id.iv_level6) }
    private val level7View by lazy { findViewById<ImageView>(R.id.iv_level7) }
    private val level8View by lazy { findViewById<ImageView>(R.id.iv_level8) }
    private val level9View by lazy { findViewById<ImageView>(R.id.iv_level9) }

    /**
     * The twelve exercise icons, each revealed once the lesson count reaches its own threshold in
     * controlExerciseBadge.
     */
    private val daysView by lazy { findViewById<ImageView>(R.id.iv_days) }
    private val days2View by lazy { findViewById<ImageView>(R.id.iv_days2) }
    private val days3View by lazy { findViewById<ImageView>(R.id.iv_days3) }
    private val days4View by lazy { findViewById<ImageView>(R.id.iv_days4) }
    private val days5View by lazy { findViewById<ImageView>(R.id.iv_days5) }
    private val days6View by lazy { findViewById<ImageView>(R.id.iv_days6) }
    private val days7View by lazy { findViewById<ImageView>(R.id.iv_days7) }
    private val days8View by lazy { findViewById<ImageView>(R.id.iv_days8) }
    private val days9View by lazy { findViewById<ImageView>(R.id.iv_days9) }
    private val days10View by lazy { findViewById<ImageView>(R.id.iv_days10) }
    private val days11View by lazy { findViewById<ImageView>(R.id.iv_days11) }
    private val days12View by lazy { findViewById<ImageView>(R.id.iv_days12) }

    /**
     * llYearView and llLevelView are hidden whole when their count is out of range. The numbered
     * rows are split by owner: rows 1 to 3 follow the lesson count, rows 4 to 6 the level count,
     * and rows 7 and 8 the year count.
     */
    private val llDaysView by lazy { findViewById<LinearLayout>(R.id.ll_days) }
    private val llYearView by lazy { findViewById<LinearLayout>(R.id.ll_year) }
    private val llLevelView by lazy { findViewById<LinearLayout>(R.id.ll_level) }
    private val llL1View by lazy { findViewById<LinearLayout>(R.id.ll_1) }
    private val llL2View by lazy { findViewById<LinearLayout>(R.id.ll_2) }
    private val llL3View by lazy { findViewById<LinearLayout>(R.id.ll_3) }
    private val llL4View by lazy { findViewById<LinearLayout>(R.id.ll_4) }
    private val llL5View by lazy { findViewById<LinearLayout>(R.id.ll_5) }
    private val llL6View by lazy { findViewById<LinearLayout>(R.id.ll_6) }
    private val llL7View by lazy { findViewById<LinearLayout>(R.id.ll_7) }
    private val llL8View by lazy { findViewById<LinearLayout>(R.id.ll_8) }

    /**
     * The only interaction on this page is the back arrow, which closes the activity.
     */
    override fun initView() {
        backView.setOnClickListener {
            finish()
        }
    }

    /**
     * Issues one request per call, with no retry or caching; the page stays in its layout state
     * until the reply arrives.
     */
    override fun initData() {
        getBadgeData()
    }

    private fun getBadgeData() {
        // Falls back to an empty uid when none is stored, so the request is still sent, with an
        // empty member_id.
        val uid = MMKVUtils.getString("uid", "")
        val params = HashMap<String, Any>()
        // The elvis guard keeps member_id a non-null String even if the storage call returns null.
        params["member_id"] = uid ?: ""
        BackstageServiceCreator.create(SolnoNexApi::class.java).memdalInfo(params)
            .enqueue(object : Callback<BadgeBean> {
                override fun onResponse(call: Call<BadgeBean>, response: Response<BadgeBean>) {
                    // Glide refuses a load for a screen that was closed before the answer came.
                    if (isDestroyed) return
                    // A null body, as Retrofit gives for a non-2xx status, is wrapped in
                    // HttpException and sent through onFailure, so it is only logged.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    val code = body.code
                    LogUtil.e("状态码：$code")
                    // This is the service's own status code inside the body, separate from the
                    // HTTP status. Any value but 200 only logs msg and leaves every view
                    // untouched.
                    if (code == 200) {
                        val data = body.data
                        LogUtil.e("接收徽章数据，$data")

                        val nickName = data.nick_name
                        nameView.text = nickName

                        val avatar = data.avatar
                        // Binding the load to this activity ties it to the activity lifecycle,
                        // which is why the isDestroyed check above must come first.
                        GlideApp.with(this@MyBadgeActivity)
                            .load(avatar)
                            .into(avatarView)

                        val memberId = data.member_id
                        //数字占位符
                        val format: String = String.format(getString(R.string.common_udi), memberId)
                        udiView.text = format
                        val medalCount = data.medal_count
                        // me_text_55 is formatted the same way, with the total medal count.
                        val medalCountText =
                            String.format(getString(R.string.me_text_55), medalCount)
                        tvCountView.text = medalCountText
                        // The three counts are converted to Int here because the visibility
                        // methods match on exact ints and thresholds.
                        val exerciseBadgeNum = data.lesson_count.toInt()
                        LogUtil.e("锻炼徽章：$exerciseBadgeNum")
                        val yearBadge = data.year.toInt()
                        LogUtil.e("纪念徽章：$yearBadge")
                        val levelBadge = data.level_count.toInt()
                        LogUtil.e("等级徽章：$levelBadge")
                        // The three calls write to disjoint views, so reordering them does not
                        // change what ends up visible.
                        controlYearBadge(yearBadge)
                        controlLevelBadge(levelBadge)
                        controlExerciseBadge(exerciseBadgeNum)
                    } else {
                        val message = body.msg
                        LogUtil.e("接收徽章数据失败！，$message")
                    }
                }

                // Handles transport errors and null-body replies alike by logging them. The user
                // sees no message, and the badges stay as the layout defines them.
                override fun onFailure(call: Call<BadgeBean>, t: Throwable) {
                    LogUtil.e("接收徽章数据失败！，$t")
                }
            })
    }

    /**
     * 控制年徽章的显示
     */
    private fun controlYearBadge(yearBadge: Int) {
        // Count n shows year icons 1 to n and hides the rest. Row 7 is shown for any valid count,
        // and row 8 only from 3 on. For example, 2 shows icons 1 and 2, hides 3 and 4, shows row 7
        // and hides row 8.
        when (yearBadge) {
            1 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.GONE
                year3View?.visibility = View.GONE
                year4View?.visibility = View.GONE

                llL7View?.visibility = View.VISIBLE
                llL8View?.visibility = View.GONE
            }
            2 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.GONE
                year4View?.visibility = View.GONE

                llL7View?.visibility = View.VISIBLE
                llL8View?.visibility = View.GONE
            }
            3 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.VISIBLE
                year4View?.visibility = View.GONE

                llL7View?.visibility = View.VISIBLE
                llL8View?.visibility = View.VISIBLE
            }
            4 -> {
                year1View?.visibility = View.VISIBLE
                year2View?.visibility = View.VISIBLE
                year3View?.visibility = View.VISIBLE
                year4View?.visibility = View.VISIBLE

                llL7View?.visibility = View.VISIBLE
                llL8View?.visibility = View.VISIBLE
            }
            else -> {
                // Covers 0, negative values and anything above 4. Only the whole year block is
                // hidden; the individual icons keep their previous visibility.
                llYearView?.visibility = View.GONE
            }
        }
    }

    /**
     * Uses the same cumulative pattern as the year badges for 1 to 9. Row 4 is shown from 1, row 5
     * from 5, and row 6 only at 9. For example, 6 shows icons 1 to 6, hides 7 to 9, and shows rows
     * 4 and 5 but not row 6.
     */
    private fun controlLevelBadge(levelBadge: Int) {
        LogUtil.e("要显示的等级：$levelBadge")
        when (levelBadge) {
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.GONE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.GONE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.GONE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.GONE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.VISIBLE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.VISIBLE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.VISIBLE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.VISIBLE
                llL6View?.visibility = View.GONE
            }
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

                llL4View?.visibility = View.VISIBLE
                llL5View?.visibility = View.VISIBLE
                llL6View?.visibility = View.VISIBLE
            }
            else -> {
                // Any level outside 1 to 9, including 0, hides the whole level block without
                // touching the single icons.
                llLevelView?.visibility = View.GONE
            }
        }
    }

    /***
     * 锻炼徽章
     */
    private fun controlExerciseBadge(exerciseBadgeNum: Int) {
        // The thresholds are cumulative and independent, so every reached threshold adds its icon.
        // These checks only ever set VISIBLE and never GONE, so icons below their threshold keep
        // whatever visibility the layout or an earlier call gave them. For example, 120 reveals
        // icons 1 to 5 and rows 1 and 2, since 200 is not reached.
        if (exerciseBadgeNum >= 1) {
            llL1View?.visibility = View.VISIBLE
            daysView?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 7) {
            days2View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 30) {
            days3View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 50) {
            days4View?.visibility = View.VISIBLE
        }
        // The second row opens together with the fifth icon at 100, as the first row did with the
        // first icon at 1.
        if (exerciseBadgeNum >= 100) {
            llL2View?.visibility = View.VISIBLE
            days5View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 200) {
            days6View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 365) {
            days7View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 550) {
            days8View?.visibility = View.VISIBLE
        }
        // The third row opens at 730 together with the ninth icon; every count of 1825 or more
        // shows all twelve icons and all three rows.
        if (exerciseBadgeNum >= 730) {
            llL3View?.visibility = View.VISIBLE
            days9View?.visibility = View.VISIBLE
        }
        if (exerciseBadgeNum >= 1100) {
            days10View?.visibility = View.VISIBLE
        }

        if (exerciseBadgeNum >= 1460) {
            days11View?.visibility = View.VISIBLE
        }

        if (exerciseBadgeNum >= 1825) {
            days12View?.visibility = View.VISIBLE
        }
    }

    /**
     * Supplies the layout that the lazy view lookups above depend on.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_my_badge
    }

    companion object {
        /**
         * Sends no extras, because the page reads the uid from MMKV itself. No
         * FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context.
         */
        fun start(context: Context) {
            val intent = Intent(context, MyBadgeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
