/*
 * Shows the messages for the user whose id is stored under "uid" in MMKV, loading every page from
 * the backend before displaying anything. initData starts at page 1. Each successful callback
 * appends converted MessageCenterBean items to the shared dataList and requests the next page
 * until totalPage is reached. On the last page it hands the whole list to the adapter once,
 * switches from the empty image to the list and calls markAllRead. initView must run before the
 * last page arrives, because it creates the adapter that receives the data.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.MessageBean
import com.p.motion.ui.adapter.my.MessageCenterAapter
import com.p.motion.ui.bean.MessageCenterBean
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageCenterActivity : AppActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MessageCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var adapter: MessageCenterAapter? = null
    private val noDataView: ImageView? by lazy { findViewById(R.id.iv_no_data) }
    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_message) }
    /**
     * Accumulates items across all pages and is never cleared, so each page request appends to
     * what earlier pages added.
     */
    private val dataList = mutableListOf<MessageCenterBean>()

    override fun initView() {
        adapter = MessageCenterAapter(this@MessageCenterActivity)
        rcvView?.adapter = adapter
    }

    override fun initData() {
        getMessageData(1)
    }


    /**
     * Fills dataList with eleven local entries, since i runs from 0 through 10 inclusive, each
     * dated by AppUtils.getData, and then passes the list to the adapter.
     */
    private fun random() {
        for (i in 0..10) {
            val bean = MessageCenterBean(
                1,
                "",
                "接收到通知 $i",
                AppUtils.getData()
            )
            dataList.add(bean)
        }
        adapter?.addData(dataList)
    }

    private fun getMessageData(page: Int) {

        // A missing uid is sent as an empty member_id rather than stopping the request.
        val uId = MMKVUtils.getString("uid", "")
        val param: MutableMap<String, Any> = HashMap()
        param["member_id"] = uId ?: ""
        param["page"] = page
        // This page size of 10 must match the divisor used for totalPage below.
        param["limit"] = 10
        BackstageServiceCreator.create(SolnoNexApi::class.java).messageList(param)
            .enqueue(object : Callback<MessageBean> {
                override fun onResponse(call: Call<MessageBean>, response: Response<MessageBean>) {
                    val data = response.body()
                    // Retrofit gives a null body for a non-2xx status, and that case is only
                    // logged, so the list and the empty view stay as they were.
                    if (data == null) {
                        LogUtil.e("接收消息数据失败：响应体为空")
                        return
                    }
                    if (data.code == 200) {
                        val res = data.data?.res
                        // data 可能为 null，此时 count 取 0
                        val count = data.data?.count ?: 0
                        // 正确计算总页数，避免 count=0 时出现错误
                        val totalPage = if (count == 0) 1 else (count + 10 - 1) / 10
                        // Worked example: count 23 gives (23 + 9) / 10 = 3 pages, so pages 1 and 2
                        // each trigger the next request and page 3 renders the list.
                        LogUtil.e("接收消息数据：$res 数据大小：$count 总页数：$totalPage")
                        // Only a non-empty page continues the chain, and an empty page shows the
                        // empty image only when it is page 1.
                        if (res != null && res.isNotEmpty()) {
                            for (item in res) {
                                // type defaults to 1 and is_read to 0, and add_time is in seconds,
                                // so it is multiplied by 1000 before it is converted to a date
                                // string.
                                val bean = MessageCenterBean(
                                    item.type ?: 1,
                                    "",
                                    item.content,
                                    AppUtils.millisecondsToDate(item.add_time.toLong() * 1000),
                                    item.is_read ?: 0
                                )
                                dataList.add(bean)
                            }
                            // Pages are fetched one after another, each from the previous
                            // callback, so the adapter receives the full list in a single addData
                            // call.
                            if (page < totalPage) {
                                getMessageData(page + 1)
                            } else {
                                adapter?.addData(dataList)
                                noDataView?.visibility = View.GONE
                                rcvView?.visibility = View.VISIBLE
                                // 消息列表加载完成后，标记为已读
                                markAllRead()
                            }
                        } else {
                            // 第一页就没数据，显示空状态
                            if (page == 1) {
                                noDataView?.visibility = View.VISIBLE
                                rcvView?.visibility = View.GONE
                            }
                        }
                    } else {
                        LogUtil.e("接收消息数据失败：${data.msg}")
                    }
                }

                override fun onFailure(call: Call<MessageBean>, t: Throwable) {
                    LogUtil.e("接收消息数据失败：$t")
                }
            })
    }

    /**
     * 调用消息已读接口标记全部消息为已读
     */
    private fun markAllRead() {
        // The try covers only building and enqueuing the call, so errors thrown inside the
        // callbacks are not caught here.
        try {
            val uId = MMKVUtils.getString("uid", "")
            // Without a stored uid, no read request is sent.
            if (uId.isNullOrEmpty()) return
            val param: MutableMap<String, Any> = HashMap()
            param["member_id"] = uId
            BackstageServiceCreator.create(SolnoNexApi::class.java).readMessage(param)
                .enqueue(object : Callback<BaseResponseBean> {
                    // Any response is logged as completed, whatever its HTTP status or body.
                    override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                        LogUtil.e("消息已读标记完成")
                    }

                    override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                        LogUtil.e("消息已读标记失败：$t")
                    }
                })
        } catch (e: Exception) {
            LogUtil.e("markAllRead 异常：${e.message}")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }
}
