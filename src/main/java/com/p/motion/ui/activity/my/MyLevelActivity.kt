/*
 * Shows a nine-step level ladder for the signed-in member, unlocked up to the level the backend
 * reports. initData calls getMyInforData, which enqueues a profile request. On a body with code
 * 200, lesson_level goes to updateLevelData, which builds nine rows into dataList and hands them
 * to the adapter. Non-2xx replies, other codes and network failures are only logged.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.MyInfoBean
import com.p.motion.ui.adapter.my.MyLevelAdapter
import com.p.motion.ui.bean.MyLevelBean
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MyLevelActivity : AppActivity() {

    private val rcvView: RecyclerView? by lazy { findViewById(R.id.rcv_level) }
    private var adapter: MyLevelAdapter? = null
    /**
     * Filled by updateLevelData, which appends without clearing, so each call adds another nine
     * rows.
     */
    private val dataList: MutableList<MyLevelBean> = mutableListOf()
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyLevelActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_level
    }

    override fun initView() {
        adapter = MyLevelAdapter(this)
        rcvView?.adapter = adapter
    }

    override fun initData() {
        getMyInforData()
    }

    /**
     * 获取个人信息
     */
    private fun getMyInforData() {
        val memberId = MMKVUtils.getString("uid", "")
        val map = mutableMapOf<String, Any>()
        map["member_id"] = memberId ?: ""
        BackstageServiceCreator.create(SolnoNexApi::class.java)
            .myInfo(map)
            .enqueue(object : Callback<MyInfoBean> {
                override fun onResponse(call: Call<MyInfoBean>, response: Response<MyInfoBean>) {
                    // body() is null for non-2xx responses, which are logged as failures.
                    val bean = response.body() ?: return onFailure(call, HttpException(response))
                    // code is the backend status inside the body; any other value logs msg and
                    // leaves the list empty.
                    if (bean.code == 200) {
                        val userInforData = bean.data
                        LogUtil.e("接收个人数据，$userInforData")
                        val levelNumber = userInforData.lesson_level
                        updateLevelData(levelNumber)
                    } else {
                        LogUtil.e("接收个人数据失败！，" + bean.msg)
                    }
                }

                override fun onFailure(call: Call<MyInfoBean>, t: Throwable) {
                    LogUtil.e("接收个人数据失败！，$t")
                }

            })
    }

    /**
     * Levels 1 through levelNumber are unlocked, and only the row equal to levelNumber gets the
     * end icon. For levelNumber 3, rows 1–3 are unlocked and row 3 is marked. A level of 0 or less
     * unlocks nothing, and above 9 unlocks all nine with no row marked.
     */
    private fun updateLevelData(levelNumber: Int) {
        for (i in 1..9) {
            val isUnLock = i <= levelNumber
            val resId = if (i == levelNumber) R.mipmap.icon_level_end  else R.mipmap.icon_level_lock1
            // The loop only yields 1..9, so the empty else title is never reached here.
            val levelTitle = when (i) {
                1 -> "新人入坑"
                2 -> "渐渐熟悉"
                3 -> "初见效果"
                4 -> "硬度提升"
                5 -> "兴致勃勃"
                6 -> "效果显著"
                7 -> "铁棍无情"
                8 -> "已成大佬"
                9 -> "最强大佬"
                else -> ""
            }
            val bean = MyLevelBean(isUnLock, levelTitle, resId)
            dataList.add(bean)
        }
        adapter?.setData(dataList)
    }

    /**
     * Builds nine placeholder rows labelled with their index 0 to 8, with only the first unlocked
     * and all using the lock icon.
     */
    private fun randomData() {
        for (i in 0..8) {
            val bean = MyLevelBean(i == 0, "等级" + i, R.mipmap.icon_level_lock1)
            dataList.add(bean)
        }
        adapter?.setData(dataList)
    }
}
