/*
 * Lists the user's exercise history grouped by date, fetching page after page from the backend and
 * showing the result only after the last page has arrived. getLessonHistoryDetail turns each day
 * record into an ExerciseRecordBean that holds a summary line and one ExerciseRecordItemBean per
 * session, and appends all of them to the shared dataList. Each page's callback requests the next
 * page until the reported count is passed, then hands the whole list to the adapter created in
 * initView. Text is built from string resources with String.format, so their placeholders must
 * accept the argument types passed here.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.ExerciseRecordsBean
import com.p.motion.ui.adapter.my.ExerciseRecordAapter
import com.p.motion.ui.bean.ExerciseRecordBean
import com.p.motion.ui.bean.ExerciseRecordItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MoreExerciseRecordActivity : AppActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MoreExerciseRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var adapter: ExerciseRecordAapter? = null
    private val rcvRecordView: RecyclerView? by lazy { findViewById(R.id.rcv_exercise_record) }
    /**
     * Shared accumulator for every page; nothing clears it, so each fetched page adds to the
     * records from earlier pages.
     */
    private val dataList = mutableListOf<ExerciseRecordBean>()

    override fun initView() {
        adapter = ExerciseRecordAapter(this@MoreExerciseRecordActivity)
        rcvRecordView?.adapter = adapter
    }

    override fun initData() {
        getLessonHistoryDetail(1)
    }


    /**
     * Builds eleven date groups, with i running from 0 to 10, each holding five items, with j
     * running from 0 to 4, all from AppUtils time values, and passes them to the adapter. Any
     * exception is printed and logged.
     */
    private fun randomData() {
        try {
            for (i in 0..10) {
                // 创建内部 mRecords 列表
                val innerMRecords = mutableListOf<ExerciseRecordItemBean>()

                // 为每个外部记录添加5条随机内容
                for (j in 0..4) {
                    val completionTime = String.format(
                        getString(R.string.exercise_time),
                        AppUtils.getTime(),
                        AppUtils.getTime()
                    )
                    val mRecord =
                        String.format(getString(R.string.exercise_minutes), j)
                    innerMRecords.add(
                        ExerciseRecordItemBean(
                            mRecord,
                            completionTime,
                            completionTime
                        )
                    )
                }

                // 创建外部 ExerciseRecordBean 对象
                val totalRecords = String.format(
                    getString(R.string.training_statistics),
                    i,
                    i + 10
                ) // 构建总记录次数的字符串
                LogUtil.e("训练统计：$totalRecords")
                val outerRecord = ExerciseRecordBean(AppUtils.getData(), totalRecords, innerMRecords)
                dataList.add(outerRecord)
            }

            adapter?.setData(dataList)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("数据异常: $e")
        }
    }

    private fun getLessonHistoryDetail(pageIndex: Int) {
        val uid = MMKVUtils.getString("uid", "")
        val param: MutableMap<String, Any> = HashMap()
        // A missing uid is sent as an empty member_id rather than stopping the request.
        param["member_id"] = uid ?: ""
        param["page"] = pageIndex
        param["limit"] = 10
        BackstageServiceCreator.create(SolnoNexApi::class.java).lessonHistoryDetail(param)
            .enqueue(object : Callback<ExerciseRecordsBean> {
                override fun onResponse(
                    call: Call<ExerciseRecordsBean>,
                    response: Response<ExerciseRecordsBean>
                ) {
                    // A null body is routed through onFailure with an HttpException built from the
                    // response, so it is logged the same way as a network error.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    if (body.code == 200) {
                        // Any exception while reading or formatting this page is caught below and
                        // only logged, so neither the next page request nor the adapter update
                        // happens.
                        try {
                            val data = body.data.res
                            val count = body.data.count
                            LogUtil.e("接收到的训练数据：$data")
                            data.forEach {
                                val innerMRecords = mutableListOf<ExerciseRecordItemBean>()
                                val date = it.date
                                // This inner it shadows the day record and refers to one session
                                // in detail.
                                it.detail.forEach {
                                    val completionTime = String.format(
                                        getString(R.string.exercise_time),
                                        AppUtils.convertMillisToDate2(it.begin_time),
                                        AppUtils.convertMillisToDate2(it.end_time)
                                    )
                                    // The session's time is divided by 60 to fill the minutes
                                    // placeholder.
                                    val mRecord =
                                        String.format(
                                            getString(R.string.exercise_minutes),
                                            it.time / 60
                                        )
                                    // The third field takes type_name, or an empty string when it
                                    // is null.
                                    innerMRecords.add(
                                        ExerciseRecordItemBean(
                                            mRecord,
                                            completionTime,
                                            it.type_name ?: ""
                                        )
                                    )
                                }
                                // 创建外部 ExerciseRecordBean 对象
                                val totalRecords = String.format(
                                    getString(R.string.training_statistics),
                                    it.detail_count,
                                    it.times.toInt() / 60
                                ) // 构建总记录次数的字符串
                                // The summary above uses detail_count and times converted to Int
                                // and then divided by 60 with integer division, so 150 becomes 2
                                // and any value under 60 becomes 0.
                                LogUtil.e("训练统计：$totalRecords")
                                val outerRecord =
                                    ExerciseRecordBean(date, totalRecords, innerMRecords)
                                dataList.add(outerRecord)
                            }
                            // count is compared with the next page number, so it acts as a page
                            // total: with count 3, pages 1 and 2 each request the next page and
                            // page 3 calls setData.
                            if (pageIndex + 1 <= count) {
                                getLessonHistoryDetail(pageIndex + 1)
                            } else {
                                // setData receives the whole accumulated list once, after the
                                // final page.
                                adapter?.setData(dataList)
                            }
                        } catch (e: Exception) {
                            LogUtil.e("数据解析异常：$e")
                        }
                    } else {
                        // A non-200 code is logged with the server message, and the list stays as
                        // it was.
                        LogUtil.e("获取训练数据失败：${body.msg}")
                    }
                }

                override fun onFailure(call: Call<ExerciseRecordsBean>, t: Throwable) {
                    LogUtil.e("获取训练数据失败：$t")
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_more_exercise_record
    }
}
