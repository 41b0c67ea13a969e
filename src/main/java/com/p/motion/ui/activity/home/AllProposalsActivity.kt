/*
 * Shows a list of course plan types fetched from the backend for a given sex and lets the user
 * pick one. initView wires the adapter, and its click handler writes the chosen entry's type id
 * and title into MMKV and then closes the screen. initData reads the sex extra and starts the
 * request. The Retrofit callback adds one AllProposalsBean per returned type to the shared
 * dataList and pushes that list to the adapter. If nothing comes back, it falls back to generated
 * placeholder entries.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.HomeProposalsBean
import com.p.motion.ui.adapter.home.AllProposalsAdapter
import com.p.motion.ui.bean.AllProposalsBean
import com.p.motion.utils.GsonUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class AllProposalsActivity : AppActivity() {

    private var adapter: AllProposalsAdapter? = null

    private val rcvView: RecyclerView? by lazy {
        findViewById(R.id.rcv_all_proposals)
    }
    /**
     * Backs both the adapter and the click handler. A clicked position indexes straight into this
     * list, so it must stay in the same order as the adapter's data.
     */
    private val dataList = ArrayList<AllProposalsBean>()

    private var level = 0
    private var typeId = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_all_proposals
    }

    override fun initView() {
        MMKVUtils.putBoolean("isShowStart", false)
        adapter = AllProposalsAdapter(this).apply {
            setOnItemClickListener(BaseAdapter.OnItemClickListener { recyclerView, itemView, position ->
                LogUtil.e("点击了 " + dataList.get(position).title)

                // The pick is handed back only through these MMKV keys, with courseLevel fixed at
                // 1. No result Intent is set before finish.
                MMKVUtils.putInt("mainTypeId", dataList[position].typeId)
                MMKVUtils.putString("mainTitle", dataList[position].title)
                MMKVUtils.putInt("courseLevel", 1)
                finish()
            })
        }
        rcvView?.adapter = adapter
    }


    override fun initData() {
        val gender = intent.getIntExtra("sex", 1)
        // getAllProposalsData returns dataList at once, before the request finishes. The adapter
        // first gets whatever the list holds now and is updated again from the callback.
        adapter?.setData(getAllProposalsData(gender))
    }

    private fun randomData() {
        dataList.clear()

        // 0..10 is inclusive, so this makes 11 entries, titled with index 0 through 10, each with
        // a typeId equal to its index.
        for (index in 0..10) {
            val list = arrayListOf("1", "2", "3")
            val title = "方案$index"
            val detail = "方案$index 的内容"
            val summary = "方案$index 的介绍"
            dataList.add(AllProposalsBean(title, detail, summary, index, list))
        }
        adapter?.setData(dataList)
    }

    private fun getAllProposalsData(sex: Int): List<AllProposalsBean> {
        val member_id = MMKVUtils.getString("uid", "")
        val params = mutableMapOf<String, Any>()
        params["member_id"] = member_id ?: ""
        params["sex"] = sex
        params["is_vip"] = 2
        val service = BackstageServiceCreator.create(SolnoNexApi::class.java)
        service.lessonTypeList(params).enqueue(object : Callback<HomeProposalsBean> {
            override fun onResponse(call: Call<HomeProposalsBean>, response: Response<HomeProposalsBean>) {
                //获取相应的状态码
                val code: Int = response.code()
                // Only an HTTP 400 gets its error body parsed as BaseResponseBean to show the
                // server's msg. Other failing statuses have a null body and go through the check
                // below into onFailure.
                if (!response.isSuccessful && code == 400) {
                    // 处理400错误
                    val errorBody = response.errorBody()!!.string()
                    // 可以解析errorBody来获取更多的错误信息
                    LogUtil.e("Error code 400", errorBody)

                    val bean = GsonUtils.fromJson(errorBody, BaseResponseBean::class.java)!!
                    ToastUtils.show("失败 " + bean.msg)
                    return
                }
                val body = response.body() ?: return onFailure(call, HttpException(response))
                LogUtil.e("接收数据：" + body)
                // body.code is the server's own result code inside the JSON, separate from the
                // HTTP status checked above.
                if (body.code == 200) {
                    val typeList = body.data
                    for (i in typeList.indices) {
                        val title = typeList[i].type_name
                        val thumb = typeList[i].photo
                        // typeId is overwritten for each entry, so after the loop it holds the
                        // last entry's id.
                        typeId = typeList[i].type_id
                        /*更新列表*/
                        dataList.add(AllProposalsBean(thumb, title, title, typeId, typeList[i].level))
                    }
                    adapter?.setData(dataList)

                    // This runs after setData. randomData clears dataList and sets the adapter
                    // again, so an empty reply shows the 11 placeholders.
                    if (dataList.size == 0) {
                        randomData()
                    }

                } else {
                    hideDialog()
                    toast("获取数据失败")
                }
            }

            override fun onFailure(call: Call<HomeProposalsBean>, t: Throwable) {
                hideDialog()
                LogUtil.e("获取数据失败！$t")
            }
        })

        return dataList
    }


    companion object {
        fun start(context: Context, sex: Int, isVip: Int) {
            val intent = Intent(context, AllProposalsActivity::class.java)
            intent.putExtra("sex", sex)
            intent.putExtra("isVip", isVip)
            context.startActivity(intent)
        }

    }
}
