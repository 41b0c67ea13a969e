/*
 * Shows a member's exercise history as a spline chart of per-date values plus a list of today's
 * sessions, both loaded from the same lessonHistory request. A start type (1 week, 2 month, 3
 * today) picks the period for the first load and which radio button is checked. After that, the
 * month, week and today buttons reload only the chart. Both request callbacks add points through
 * addData, which appends to the shared dataChartList and dataXList and redraws the whole chart
 * from them on the UI thread. getExerciseRecords also fills the summary text views and the adapter
 * rows, and every redraw reuses the chartModel that initAAChartView builds.
 */
package com.p.motion.ui.activity.my

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartAnimationType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AAOptions
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aachartcreator.aa_toAAOptions
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.LessonHistoryBean
import com.p.motion.http.model.LessonHistoryData
import com.p.motion.http.model.LessonHistoryRe
import com.p.motion.http.model.LessonHistoryRes2
import com.p.motion.ui.adapter.my.ExerciseRecordItemAapter
import com.p.motion.ui.bean.ExerciseChartPointBean
import com.p.motion.ui.bean.ExerciseRecordItemBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.DateTimeUtil
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * @Description 查看运动记录
 */
class SportsRecordsActivity : AppActivity() {

    /**
     * The button order does not follow the type numbers: rb1 is month and requests type 2, rb2 is
     * week and requests type 1, and rb3 is today and requests type 3.
     */
    private val monthButton: RadioButton by lazy { findViewById(R.id.rb1) }
    private val weekButton: RadioButton by lazy { findViewById(R.id.rb2) }
    private val todayButton: RadioButton by lazy { findViewById(R.id.rb3) }
    private val rgView: RadioButton by lazy { findViewById(R.id.rg1) }
    private val mAAChartView: AAChartView by lazy { findViewById(R.id.chartView) }
    private val totalView by lazy { findViewById<TextView>(R.id.tv_total) } //总运动时间
    private val llMoreView by lazy { findViewById<LinearLayout>(R.id.ll_more) }
    private val rcvView by lazy { findViewById<RecyclerView>(R.id.rcv_exercise_record) }

    private val cumulativeView by lazy { findViewById<TextView>(R.id.tv_cumulative) } //累积运动天数
    private val continuityView by lazy { findViewById<TextView>(R.id.tv_continuity) } //连续运动天数
    private val titleView by lazy { findViewById<TextView>(R.id.tv_title) } //运动称号
    private val rankingView by lazy { findViewById<TextView>(R.id.tv_ranking) } //运动时长排行名次
    private val dateView by lazy { findViewById<TextView>(R.id.tv_date) } //统计日期

    /**
     * Rows shown by the adapter. getExerciseRecords appends to this list without clearing it
     * first.
     */
    private val dataList = mutableListOf<ExerciseRecordItemBean>()
    private val chartRecordList = mutableListOf<ExerciseChartPointBean>()
    private var adapter: ExerciseRecordItemAapter? = null
    private lateinit var chartModel: AAChartModel
    private var aaOptions: AAOptions? = null
    /**
     * Parallel to dataXList: the value at index i is drawn at the x label at the same index, and
     * addData and clearCurveData keep both lists the same length.
     */
    private var dataChartList: MutableList<Int> = mutableListOf()
    private var dataXList = mutableListOf<String>() //X轴坐标

    override fun getLayoutId(): Int {
        return R.layout.activity_sports_records
    }

    override fun initView() {
        // Routes taps on the "more" row and on the three period buttons to this activity's
        // onClick.
        setOnClickListener(llMoreView, monthButton, weekButton, todayButton)
        // Sets chartModel, which updateChartWithNewData reads on every later redraw.
        initAAChartView()
        adapter = ExerciseRecordItemAapter(this)
        rcvView?.adapter = adapter
    }

    /**
     * Both requests run at once and both callbacks clear dataChartList and dataXList before
     * drawing the same records; in the week view the one that answers last decides whether the
     * week's days without a record are shown at zero.
     */
    override fun initData() {
        // When nothing is stored under "startType", the default of 1 selects the week period.
        val startType = getInt("startType", 1)
        getChartRecords(startType)
        getExerciseRecords(startType)
        switchRadioButton(startType)
    }

    /**
     * 默认选中状态
     */
    private fun switchRadioButton(selectedRadioButtonId: Int) {
        // Type 1 checks the week button and type 2 checks the month button. Any value outside 1 to
        // 3 leaves all three buttons as they were.
        when (selectedRadioButtonId) {
            1 -> {
                monthButton?.isChecked = false
                weekButton?.isChecked = true
                todayButton?.isChecked = false
            }
            2 -> {
                monthButton?.isChecked = true
                weekButton?.isChecked = false
                todayButton?.isChecked = false
            }
            3 -> {
                monthButton?.isChecked = false
                weekButton?.isChecked = false
                todayButton?.isChecked = true
            }
        }
    }

    /**
     * 获取运动记录
     */
    private fun getExerciseRecords(startType: Int) {
        // The member id is the "uid" string from MMKV, and a null lookup is sent as an empty
        // string.
        val uid = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = uid ?: ""
        params["time"] = startType  //1本周，2本月,3：今日
        BackstageServiceCreator.create(SolnoNexApi::class.java).lessonHistory(params)
            .enqueue(object : Callback<LessonHistoryBean> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<LessonHistoryBean>,
                                        response: Response<LessonHistoryBean>
                ) {
                    // Retrofit gives a null body for a non-2xx reply. That case is passed to
                    // onFailure wrapped in an HttpException, so it is only logged and no view
                    // changes.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    if (bean.code == 200) {
                        val data: LessonHistoryData = bean.data
                        val res = data.res //运动记录：周/月/日
                        LogUtil.e("接收到的运动记录数据：$res")
                        cumulativeView?.text = data.times.toString()  //累积运动天数
                        continuityView?.text = data.count.toString() //连续运动天数
                        rankingView?.text = data.rank.toString()  //运动时长排行名次
                        titleView?.text = data.title.toString() //运动时长称号
                        // Removes any points that getChartRecords has already added, so this
                        // response's records replace them instead of being appended after them.
                        clearCurveData()
                        for (re: LessonHistoryRe in res) {
                            val date = re.date
                            // Set on every pass, so the label ends up showing the last record's
                            // date. An empty res leaves the previous text in place.
                            dateView?.text = date //统计日期

                            // Each call redraws the full chart, so n records cause n redraws, each
                            // with one more point.
                            addData(re.times.toInt(), date)
                            chartRecordList.add(ExerciseChartPointBean(date, re.times.toInt()))
                        }
                        //查询本周运动所有日期
                        val datesOfCurrentWeek = DateTimeUtil.getDatesOfCurrentWeek()
                        // In the week view, after the server records, one zero point is appended
                        // for every date of the current week that has no record.
                        for (xDate in datesOfCurrentWeek) {
                            LogUtil.e("日期：$xDate")
                            // The match is exact string equality against the server's date
                            // strings. Example: if the server returns 2 of the 7 week dates in the
                            // same format, 5 zero points follow them, giving 7 points. A date
                            // written in another format would not match and would be added again.
                            if (startType == 1 && xDate !in dataXList) addData(0, xDate)
                        }
                        dataXList.distinct()
                        val res2 = data.res2 //今日运动数据
                        LogUtil.e("接收到的今日锻炼记录数据：$res2")
                        val todayTotalTime =
                            AppUtils.formatSecondsToMinutesAndSeconds(data.today_all_time.toLong()) //今日累积运动时长
                        totalView?.text = String.format("共计：" + todayTotalTime)
                        // Each entry becomes one row: begin and end times converted by
                        // convertMillisToDate2 and joined with "至", the formatted duration, and
                        // type_name as the row's name.
                        for (todayRecord: LessonHistoryRes2 in res2) {
                            val duration = AppUtils.convertMillisToDate2(todayRecord.begin_time.toLong()) + "至" +
                                    AppUtils.convertMillisToDate2(todayRecord.end_time.toLong())
                            val time =
                                String.format(AppUtils.formatSecondsToMinutesAndSeconds(todayRecord.time.toLong())) //运动时长
                            val bean1 = ExerciseRecordItemBean(time, duration, todayRecord.type_name) //运动名称：取运动类型
                            dataList.add(bean1)
                        }
                        // Hands the adapter the whole accumulated list, not just this response's
                        // rows.
                        adapter?.setData(dataList)
                    } else {
                        // A code other than 200 is only logged, so the summary views, date and
                        // rows keep their earlier contents.
                        LogUtil.e("获取训练数据失败：" + bean.msg)
                    }
                }

                override fun onFailure(call: Call<LessonHistoryBean>, t: Throwable) {
                    LogUtil.e("获取训练数据失败：$t")
                }
            }
            )
    }

    /**
     * 获取运动图表记录数据
     */
    private fun getChartRecords(type: Int) {
        LogUtil.e("要查询的记录类型（1：周 2：月 3：今日）：$type")
        val uid = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = uid ?: ""
        params["time"] = type  //1本周，2本月,3：今日
        BackstageServiceCreator.create(SolnoNexApi::class.java).lessonHistory(params)
            .enqueue(object : Callback<LessonHistoryBean> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(
                    call: Call<LessonHistoryBean>,
                    response: Response<LessonHistoryBean>
                ) {
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    if (bean.code == 200) {
                        val data: LessonHistoryData = bean.data
                        val res = data.res  //运动记录：周/月/日
                        LogUtil.e("接收到的运动记录数据：$res")
                        // The points are cleared here without adding zero points for week days
                        // that have no record. After the week button is tapped, only dates
                        // returned by the server are drawn.
                        dataChartList.clear()
                        dataXList.clear()
                        for (re: LessonHistoryRe in res) {
                            val date = re.date

                            addData(re.times.toInt(), date)
                        }
                    } else {
                        LogUtil.e("获取训练数据失败：" + bean.msg)
                    }
                }

                override fun onFailure(call: Call<LessonHistoryBean>, t: Throwable) {
                    LogUtil.e("获取训练数据失败：$t")
                }
            }
            )
    }

    /**
     * The period buttons reload only the chart. The summary numbers, date label and session list
     * keep the values from the first load.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_more -> {
                MoreExerciseRecordActivity.start(this)
            }
            R.id.rb1 -> {
                LogUtil.e("点击月记录")
                getChartRecords(2)
            }
            R.id.rb2 -> {
                LogUtil.e("点击周记录")
                getChartRecords(1)
            }
            R.id.rb3 -> {
                LogUtil.e("点击今日记录")
                getChartRecords(3)
            }
        }
    }

    private fun refreshChart(dataList: MutableList<ExerciseChartPointBean>) {
        if (dataList.size <= 0)
            return

        for (bean in dataList) {
        }
    }

    private fun initAAChartView() {
        LogUtil.e("数据大小，值：" + dataChartList.size + " X轴坐标：" + dataXList.size)
        // Builds the spline model from whatever the two lists hold at this moment. Later changes
        // reach the chart only through updateChartWithNewData.
        chartModel = AAChartModel.Builder(this)
            .setChartType(AAChartType.Spline)
            .setTooltipEnabled(false)  //关闭图表悬浮提示
            .setTitle("") //设置图表的标题
            .setYAxisTitle("") //Y轴的标题名称
            .setLegendEnabled(true)
            .setTouchEventEnabled(true)
            .setYAxisGridLineWidth(0f)//y轴横向分割线宽度为0(即是隐藏分割线)
            .setScrollablePlotArea(
                AAScrollablePlotArea()
                    .scrollPositionX(0f)
            )
            .setSeries(
                AASeriesElement()
                    .name("")
                    .lineWidth(3.0f)
                    .color("#43B7FF")
                    .data(dataChartList.toTypedArray())
            )
            .build()
            .markerRadius(0f)
            .animationType(AAChartAnimationType.SwingFromTo)
            .xAxisVisible(true)
            .yAxisVisible(true)
            .xAxisGridLineWidth(1f)
            .yAxisGridLineWidth(1f)
            .categories(dataXList.toTypedArray())

        // aaOptions is created once and used only for this first draw. Each later update builds
        // fresh options from chartModel.
        if (aaOptions == null) {
            aaOptions = chartModel.aa_toAAOptions()
        }
        mAAChartView?.aa_drawChartWithChartOptions(aaOptions!!)
    }

    /**
     * The size check runs after the redraw. Example: the 101st point is drawn with all 101 points
     * and then both lists are cleared, so the 102nd call draws a single point.
     */
    private fun addData(value: Int, time: String) {
        dataChartList.add(value) //数值
        dataXList.add(time) //X轴坐标
        if (dataChartList.size >= 1) {
            LogUtil.e("开始更新曲线,刷新UI，dataList：" + dataChartList.size + " dataXList: " + dataXList.size + " ")
            // toTypedArray makes new arrays, so the task posted to the UI thread keeps this
            // snapshot even if the lists are cleared before it runs.
            updateChartWithNewData(dataChartList.toTypedArray(), dataXList.toTypedArray())
            LogUtil.e("开始更新曲线,刷新UI接收")
            if (dataChartList.size > 100) {
                clearCurveData()
            }
        }
    }

    /*
     * 刷新图表
     */
    private fun updateChartWithNewData(data: Array<Any>, dataX: Array<String>) {
        // Chart and view changes are made on the UI thread. runOnUiThread runs the block at once
        // when already on that thread, and posts it otherwise.
        runOnUiThread {
            try {
                // Replaces the whole series array with one new element that carries only a name
                // and data. The width and color set in initAAChartView are not passed on to it.
                chartModel
                    .series(arrayOf(AASeriesElement().name("数据").data(data)))
                    .categories(dataX)

                // Shows the chart view if it was GONE, so the first data to arrive becomes
                // visible.
                if (mAAChartView?.visibility == View.GONE) {
                    mAAChartView?.visibility = View.VISIBLE
                }
                mAAChartView?.aa_updateChartWithOptions(
                    chartModel.aa_toAAOptions(),
                    true
                )
            } catch (e: Exception) {
                // Any exception is logged and dropped, and the chart keeps its previous drawing.
                LogUtil.e("更新图表时发生异常: ${e.message}")
            }
        }
    }

    private fun clearAAChartView() {
        clearCurveData()
        chartModel
            .series(
                arrayOf(
                    AASeriesElement()
                        .name("数据一")
                        .data(dataList.toTypedArray())
                )
            )
            .categories(dataXList.toTypedArray())
        mAAChartView?.aa_refreshChartWithChartModel(chartModel)
        LogUtil.e("清空图表")
    }

    /**
     * 清空曲线数据
     */
    private fun clearCurveData() {
        // Both lists are cleared together so their indexes stay paired.
        dataChartList.clear()
        dataXList.clear()
    }

    /**
     * 测试数据
     */
    private fun randomData() {
        try {
            for (index in 0..10) {
                val duration = String.format(
                    getString(R.string.exercise_time),
                    AppUtils.getTime(),
                    AppUtils.getTime()
                )
                val time = String.format(getString(R.string.exercise_minutes), index)
                val bean1 = ExerciseRecordItemBean(time, duration, duration)
                dataList.add(bean1)
            }
            adapter?.setData(dataList)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e("数据异常: $e")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCurveData()
    }

    companion object {
        /**
         * The "startType" key is the one initData reads with getInt. Per the request comments, 1
         * means the current week, 2 the current month and 3 today.
         */
        fun start(context: Context, startType: Int) {
            val intent = Intent(context, SportsRecordsActivity::class.java)
            intent.putExtra("startType", startType)
            context.startActivity(intent)
        }
    }
}
