/*
 * Shows the signed-in member's training history as one row per record, each row holding that
 * record's sessions. initData empties dataList and asks for page 1. Each successful response turns
 * its records into ExerciseRecordBean rows and appends them to dataList. The callback then either
 * requests the next page or, once the page count is reached, hands the whole list to the adapter
 * in a single setData call. Pages are therefore fetched strictly one after another, nothing
 * reaches the screen until the last one arrives, and a failed request or non-200 code only logs
 * and ends the chain.
 */
package com.p.motion.ui.fragment

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.ExerciseRecordsBean
import com.p.motion.ui.activity.my.HomePageActivity
import com.p.motion.ui.adapter.my.ExerciseRecordAapter
import com.p.motion.ui.bean.ExerciseRecordBean
import com.p.motion.ui.bean.ExerciseRecordItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @description: 训练计划
 */
class ExercisePlanFragment : TitleBarFragment<HomePageActivity>() {

    /**
     * Builds the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    companion object {
        fun newInstance(): ExercisePlanFragment {
            val fragment = ExercisePlanFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // Looked up on the current view each time: the pager destroys and recreates the view while
    // this fragment lives on.
    private val rcvRecordView: RecyclerView?
        get() = view?.findViewById<RecyclerView>(R.id.rcv_exercise_plan)

    private var adapter: ExerciseRecordAapter? = null
    /**
     * Accumulates rows across all fetched pages and outlives the view, so it has to be emptied
     * before a new load starts.
     */
    private val dataList: ArrayList<ExerciseRecordBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_exercise_plan
    }

    override fun initView() {
        // A new adapter is made each time the view is built and attached to the freshly looked-up
        // RecyclerView.
        adapter = ExerciseRecordAapter(requireContext())
        rcvRecordView?.adapter = adapter
    }

    /**
     * Loading always starts at page 1, from an empty list, and walks forward through the following pages.
     */
    override fun initData() {
        // Without this clear, a second initData would append every page again after the rows from
        // the earlier load.
        dataList.clear()
        getExerciseRecords(1)
    }

    /**
     * Fills dataList with 11 generated records (i from 0 to 10), each with 5 sessions (j from 0 to
     * 4), and pushes them to the adapter; a formatting or resource error is caught and logged,
     * keeping whatever rows were already added.
     */
    private fun randomData() {
        try {
            for (i in 0..10) {
                val list: ArrayList<ExerciseRecordItemBean> = ArrayList()
                for (j in 0..4) {
                    var timeInfo = getString(R.string.exercise_time)
                    timeInfo = String.format(timeInfo, AppUtils.getTime(), AppUtils.getTime())

                    var minutesInfo = getString(R.string.exercise_minutes)
                    minutesInfo = String.format(minutesInfo, j)
                    val itemBean = ExerciseRecordItemBean(minutesInfo, timeInfo, timeInfo)
                    list.add(itemBean)
                }
                var info = getString(R.string.training_statistics)
                info = String.format(info, i, i + 10)
                LogUtil.e("训练统计：$info")
                val bean = ExerciseRecordBean(AppUtils.getData(), info, list)
                dataList.add(bean)
            }
            adapter?.setData(dataList)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("数据异常: $e")
        }

    }

    /**
     * 逐页获取训练记录
     */
    private fun getExerciseRecords(page:Int) {
        // A missing uid is sent as an empty member_id; the request still goes out.
        val memberId: String? = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = memberId ?: ""
        params["page"] = page
        // Ten records per page; the response's count is compared with page numbers, not with
        // record totals.
        params["limit"] = 10
        BackstageServiceCreator.create<SolnoNexApi>().lessonHistoryDetail(params)
            .enqueue(object : Callback<ExerciseRecordsBean?> {
                override fun onResponse(
                    call: Call<ExerciseRecordsBean?>,
                    response: Response<ExerciseRecordsBean?>
                ) {
                    // Once the fragment has left its screen there is no context for getString, and
                    // without a body there is nothing to show: either ends the request quietly.
                    if (!isAdded) return
                    val exerciseRecordBean = response.body() ?: return
                    if (exerciseRecordBean.code == 200) {
                        val sportsRecords = exerciseRecordBean.data.res
                        LogUtil.e("接受到的训练数据：$sportsRecords")
                        // count bounds the page walk: with count 3, pages 1, 2 and 3 are fetched
                        // and setData runs after page 3; with count 0 or 1 it runs right after
                        // page 1.
                        val count = exerciseRecordBean.data.count
                        for (i in sportsRecords.indices) {
                            val record = sportsRecords[i]
                            val list: ArrayList<ExerciseRecordItemBean> = java.util.ArrayList()
                            for (detail in record.detail) {
                                val timeInfo = String.format(
                                    getString(R.string.exercise_time),
                                    AppUtils.convertMillisToDate2(
                                        detail.begin_time
                                    ),
                                    AppUtils.convertMillisToDate2(detail.end_time)
                                )
                                // The session length is divided by 60 before it fills the minutes
                                // string.
                                val minutesInfo = String.format(
                                    getString(R.string.exercise_minutes),
                                    detail.time / 60
                                )
                                // A missing type_name is shown as empty text.
                                val itemBean = ExerciseRecordItemBean(
                                    minutesInfo,
                                    timeInfo,
                                    detail.type_name ?: ""
                                )
                                list.add(itemBean)
                            }
                            // Takes the number of sessions and the total time in whole minutes:
                            // times is divided by 60 and truncated, so 150 gives 2.5 and then 2.
                            val trainingStatistics =
                                getString(R.string.training_statistics)
                                    .format(
                                        //课程次数
                                        record.detail_count,
                                        //训练时长
                                        record.times.toDouble().div(60).toInt()
                                    )
                            LogUtil.e("训练统计：$trainingStatistics")
                            val bean = ExerciseRecordBean(record.date, trainingStatistics, list)
                            dataList.add(bean)
                        }
                        //请求数据后执行下一页
                        if (page+1 <= count) {
                            getExerciseRecords(page+1)
                        }else{
                            adapter?.setData(dataList)
                        }
                    } else {
                        // body is non-null here because a null body already returned above.
                        LogUtil.e("获取训练数据失败：" + response.body()!!.msg)
                    }
                }

                // A transport failure ends the chain; rows gathered from earlier pages stay in
                // dataList but are never given to the adapter.
                override fun onFailure(call: Call<ExerciseRecordsBean?>, t: Throwable) {
                    LogUtil.e("获取训练数据失败：$t")
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reports the opposite of the base class default for the status bar.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }
}
