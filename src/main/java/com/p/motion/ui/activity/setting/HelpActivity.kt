/*
 * Shows a help document list, fetched from the backend, in a RecyclerView. initView builds a
 * HelpAdapter and attaches it to the list view. initData starts the request, and its callback
 * fills dataList and hands that list to the adapter.
 */
package com.p.motion.ui.activity.setting

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.bean.DocumentListBean
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.ui.adapter.my.HelpAdapter
import com.p.motion.utils.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.HashMap

class HelpActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HelpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    override fun initView() {
        adapter = HelpAdapter(this)
        rcvView?.adapter = adapter
    }

    override fun initData() {
        sendDataUrl()
    }

    private var adapter: HelpAdapter? = null
    private val rcvView by lazy { findViewById<RecyclerView>(R.id.rcv_help) }

    /**
     * Collects every item received and is the list given to the adapter.
     */
    private val dataList: MutableList<DocumentListBean.DataBean> = mutableListOf()

    //网络请求数据-----------------------------------------------------------------------------------------
    private fun sendDataUrl() {
        val dataMap: MutableMap<String, Any> = HashMap()
        // The request body carries only type set to 1; no member id is sent.
        dataMap["type"] = 1

        BackstageServiceCreator.create(SolnoNexApi::class.java).documentList(dataMap).enqueue(object :
            Callback<DocumentListBean> {
            override fun onResponse(call: Call<DocumentListBean>, response: Response<DocumentListBean>) {

                // A response without a body goes to onFailure, which only logs, so the list stays
                // empty with no message to the user.
                val responseBean = response.body() ?: return onFailure(call, HttpException(response))
                // Non-200 codes are ignored silently, leaving the list unchanged.
                if (responseBean.code == 200) {
                    val data = responseBean.data
                    LogUtil.e("接收到的帮助数据：" + data)
                    data?.let {
                        // Items are appended, not replaced, so a second call to sendDataUrl would
                        // add duplicates; the whole collected list is passed on. If the adapter is
                        // still null when the response arrives, the safe call skips setData.
                        for (bean in it) {
                            dataList.add(bean)
                        }
                        adapter?.setData(dataList)
                    }
                }
            }

            override fun onFailure(call: Call<DocumentListBean>, t: Throwable) {
                LogUtil.e("接收帮助数据失败！")
            }
        })
    }
}
