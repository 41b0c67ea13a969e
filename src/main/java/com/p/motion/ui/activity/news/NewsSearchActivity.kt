/*
 * Keeps a search history for the news search screen. initData loads the history from MMKV, where
 * it is stored as a JSON array under the key serarchRecord, and shows it as tags in a FlowLayout
 * through a MainFlowLayoutAdapter. Tapping the search icon adds the typed text to the list, saves
 * the whole list back as JSON and refreshes the tags. Tapping a tag copies its text into the
 * search box.
 */
package com.p.motion.ui.activity.news

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.ui.adapter.news.MainFlowLayoutAdapter
import com.p.motion.utils.AppUtils
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.MaxSizeList
import com.renj.flowlayout.FlowLayout

class NewsSearchActivity: AppActivity(){
    companion object{
        /**
         * Starts this screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context){
            val intent = Intent(context,NewsSearchActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Each view is looked up on first use, so it only resolves once the activity's content view
     * holds these ids.
     */
    private val mFlowlayout:FlowLayout? by  lazy { findViewById<FlowLayout>(R.id.flow_layout) } ;
    private val mCancelView:TextView? by  lazy { findViewById<TextView>(R.id.tv_cancel) }
    private val mSearchView:ImageView? by  lazy { findViewById<ImageView>(R.id.iv_search) }
    private val mEtSearchView:EditText? by  lazy { findViewById<EditText>(R.id.et_search) }
    /**
     * Set in initData. The search click uses a safe call, so a search made before then is stored
     * but the tags are not refreshed.
     */
    private var flowLayoutAdapter: MainFlowLayoutAdapter? = null


    //搜索记录
    private var recordList = MaxSizeList<String>(8)

    override fun getLayoutId(): Int {
        return R.layout.activity_news_search
    }

    override fun initView() {
        mSearchView?.setOnClickListener {
            LogUtil.e("开始搜索")
            val searchText = mEtSearchView?.text.toString()
            // Empty input is ignored, and nothing is recorded or saved.
            if(searchText.isEmpty()){
                return@setOnClickListener
            }

            recordList.add(searchText)

            if(recordList.size>0){
                // The whole list is written with Gson. For example, entries a and b become
                // ["a","b"], the same form that initData reads back.
                MMKVUtils.putString("serarchRecord", Gson().toJson(recordList))
                flowLayoutAdapter?.setNewData(recordList)
            }
        }

        mCancelView?.setOnClickListener { finish() }
    }

    override fun initData() {
        //获取搜索的历史记录
        val searchStr = MMKVUtils.getString("serarchRecord","[]")!!
        LogUtil.e("读取到的搜索历史数据："+searchStr)
        // Replaces the list created at field initialization with the one loaded from storage.
        recordList = AppUtils.jsonToList(searchStr)
        flowLayoutAdapter = MainFlowLayoutAdapter()
        mFlowlayout?.setAdapter(flowLayoutAdapter)
        mFlowlayout?.setOnItemClickListener { flowLayout, adapter, row, position ->
            flowLayout.removeOnLayoutFinishListener()
            // Marks the tapped tag as checked, then reads its text by position to fill the search
            // box. Searching only happens when the icon is tapped.
            flowLayoutAdapter!!.setCheckedPosition(position)

            val text = flowLayoutAdapter!!.getItem(position).toString()
            ToastUtils.show(text)
            mEtSearchView?.setText(text)
            LogUtil.e("点击子控件： 所在行： $row ；位置： $position ；内容： $text")

        }
        mFlowlayout?.setHorizontalGravity(0)

        flowLayoutAdapter?.setNewData(recordList)
    }
//随机标签数据
    private fun randomTagData(){
        for (i in 0..10){
            recordList.add("标签${i}")
        }
        flowLayoutAdapter?.setNewData(recordList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the history in memory only. The JSON saved in MMKV is kept for the next
        // visit.
        recordList.clear()
        flowLayoutAdapter = null
    }
}
