/*
 * Runs a support chat screen. Typed text and a picked image are added to a ChatAdapter as outgoing
 * messages and posted to the backend through sendMsgData. Any reply text is then added as an
 * incoming message. Outgoing and incoming messages come from two factory methods that differ only
 * in which companion id is sender and which is target. Every message starts as SENDING until
 * updateMsg marks it SENT, matched by uuid. A mute toggle sets estoppelFlag, which blocks sending
 * text and opening the add panel, and a Timer started in initData inserts a canned message at the
 * top of the list.
 */
package com.p.motion.ui.activity.my

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.api.SolnoNexApi
import com.p.motion.http.model.BackstageServiceCreator
import com.p.motion.http.model.BaseResponseBean
import com.p.motion.http.model.TaskListBean
import com.p.motion.http.model.TaskListData
import com.p.motion.ui.activity.common.ImageSelectActivity
import com.p.motion.ui.adapter.my.ChatAdapter
import com.p.motion.ui.adapter.my.bean.ImageMsgBody
import com.p.motion.ui.adapter.my.bean.Message
import com.p.motion.ui.adapter.my.bean.MsgSendStatus
import com.p.motion.ui.adapter.my.bean.MsgType
import com.p.motion.ui.adapter.my.bean.TextMsgBody
import com.p.motion.utils.ChatUiHelper
import com.p.motion.utils.LogUtil
import com.p.motion.utils.MMKVUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * 在线客服聊天界面
 */
class LiveChatSupportActivity : AppActivity(), OnRefreshListener{

    private val mRlBottomLayout: RelativeLayout by lazy { findViewById(R.id.bottom_layout) }
    private val mLlAdd: LinearLayout by lazy { findViewById(R.id.llAdd) }
    private val mLlContent: LinearLayout by lazy { findViewById(R.id.llContent) }
    private val mRlPhoto: RelativeLayout by lazy { findViewById(R.id.rlPhoto) }
    private val mIvAdd: ImageView by lazy { findViewById(R.id.ivAdd) }
    private val mBtnSend: Button by lazy { findViewById(R.id.btn_send) }
    private val mEtContent: EditText by lazy { findViewById(R.id.et_content) }

    private val estoppelView: TextView by lazy { findViewById(R.id.tv_estoppel) }
    /**
     * Holds the state shown on the mute label; onClick copies it into estoppelFlag on each toggle,
     * and only estoppelFlag is checked before sending.
     */
    private var isEstoppel = false

    /**
     * Assigned in initChatUi; closeKeyboard dereferences it with !!, so closeKeyboard must not run
     * before initChatUi.
     */
    private var mUiHelper: ChatUiHelper? = null
    private val mRvChat: RecyclerView by lazy { findViewById(R.id.rv_chat_list) }
    private val mSwipeRefresh: SmartRefreshLayout by lazy { findViewById(R.id.swipe_chat) }
    /**
     * Created with an empty list in initContent; the methods below use it with !!, so they depend
     * on initView having run first.
     */
    public var mAdapter: ChatAdapter? = null

    /*** 模拟两个id */
    companion object {
        /**
         * Outgoing messages carry mSenderId as sender and mTargetId as target, and incoming
         * messages carry the reverse.
         */
        const val mSenderId = "right"
        const val mTargetId = "left"

        /**
         * The avatar is stored under the avatarPath key, which initData reads with !!, so a launch
         * without that extra throws there.
         */
        fun start(context: Context, avatar : String) {
            val intent = Intent(context, LiveChatSupportActivity::class.java)
            intent.putExtra("avatarPath", avatar)
            context.startActivity(intent)
        }
    }

    private var avatarPath: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_live_chat_support
    }

    override fun initView() {
        window.statusBarColor = resources.getColor(R.color.white)
        // Clicks on these five views all go to onClick below.
        setOnClickListener(mIvAdd, mLlAdd, mBtnSend, mRlPhoto, estoppelView)
        initContent()
    }

    private fun initContent() {
        mAdapter = ChatAdapter(this, ArrayList())
        val manager = LinearLayoutManager(this)
        manager.scrollToPositionWithOffset(mAdapter!!.itemCount - 1, Int.MIN_VALUE)
        mRvChat.layoutManager = manager
        mRvChat.adapter = mAdapter
        mSwipeRefresh.setOnRefreshListener(this@LiveChatSupportActivity)
        initChatUi()
    }

    override fun initData() {
        // The avatar read here is attached to each outgoing text message in sendTextMsg.
        avatarPath = intent.getStringExtra("avatarPath")!!

        //调用定时方法
        taskTimer()

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        val list: MutableList<Message> = ArrayList()
        val baseReceiveMessage = getBaseReceiveMessage(MsgType.TEXT)
        val messageBody = TextMsgBody()
        messageBody.setMessage("收到的消息")
        baseReceiveMessage.body = messageBody
        list.add(baseReceiveMessage)

        val imageMessage = getBaseReceiveMessage(MsgType.IMAGE)
        val imageBody = ImageMsgBody()
        imageBody.thumbUrl = "https://c-ssl.duitang.com/uploads/item/201208/30/20120830173930_PBfJE.thumb.700_0.jpeg"
        imageMessage.body = imageBody
        list.add(imageMessage)
        val itemCount = mAdapter!!.getData().size
    }

    /**
     * 处理底部布局显示与隐藏
     */
    private fun initChatUi() {
        // Each bind call returns the helper, so the chain wires the content, button, input, bottom
        // and add layouts to one ChatUiHelper.
        mUiHelper = ChatUiHelper.with(this)
        mUiHelper!!
            .bindContentLayout(mLlContent) //要添加高度的布局
            .bindToSendButton(mBtnSend)  //发送按钮
            .bindEditText(mEtContent)      //要添加内容的输入框
            .bindBottomLayout(mRlBottomLayout) //添加布局
            .bindAddLayout(mLlAdd)         //添加图片的布局

        //自动扩展底部布局
        mRvChat.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            LogUtil.e("当前bottom = $bottom oldBottom = $oldBottom")
            if (bottom < oldBottom) {   //监听系统输入框的显示
                // The scroll is posted so that it runs after the current layout pass, and the
                // itemCount check skips it on an empty list, where itemCount - 1 would be -1.
                mRvChat.post {
                    if (mAdapter!!.itemCount > 0) {
                        mRvChat.smoothScrollToPosition(mAdapter!!.itemCount - 1)
                    }
                }
            }
        }
        //监听RecyclerView的触摸事件，点击空白区域关闭键盘
        mRvChat.setOnTouchListener { _, _ ->
            closeKeyboard()
            LogUtil.e("点击空白区域关闭键盘")
            // Returning false leaves the touch unconsumed, so the list still scrolls after the
            // keyboard is closed.
            false
        }
        //首次加载关闭所有的Rv
        closeKeyboard()
    }

    //------关闭底部输入框等操作
    private fun closeKeyboard() {
        // Clearing focus after hiding the input keeps the EditText from reopening the keyboard.
        mUiHelper!!.hideSoftInput()
        mEtContent.clearFocus()
    }

    /**
     * Builds an incoming text message, not an outgoing one, and inserts it at index 0 so that it
     * appears above all existing messages; the timer uses it for the canned message.
     */
    private fun  upSendMessage(message: String){
        val list: MutableList<Message> = ArrayList()
        val baseReceiveMessage = getBaseReceiveMessage(MsgType.TEXT)
        val messageBody = TextMsgBody()
        messageBody.setMessage(message)
        baseReceiveMessage.body = messageBody
        list.add(baseReceiveMessage)
        mAdapter!!.addData(0, list)
    }




    /**
     * 获取基础发送bean
     */
    private fun getBaseSendMessage(msgType: MsgType): Message {
        val baseBean = Message()
        // A random UUID gives each message the key that updateMsg later searches for.
        baseBean.uuid = "" + UUID.randomUUID().toString()
        baseBean.senderId = mSenderId
        baseBean.targetId = mTargetId
        baseBean.sentTime = System.currentTimeMillis()
        // Outgoing messages start as SENDING and become SENT only through updateMsg.
        baseBean.sentStatus = MsgSendStatus.SENDING
        baseBean.msgType = msgType
        return baseBean
    }

    /**
     * 获取基础接收bean
     */
    private fun getBaseReceiveMessage(msgType: MsgType): Message {
        val baseBean = Message()
        baseBean.uuid = "" + UUID.randomUUID().toString()
        baseBean.senderId = mTargetId
        baseBean.targetId = mSenderId
        baseBean.sentTime = System.currentTimeMillis()
        // Incoming messages also start as SENDING; updateRcvMsg passes them to updateMsg so they
        // become SENT as well.
        baseBean.sentStatus = MsgSendStatus.SENDING
        baseBean.msgType = msgType
        return baseBean
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view === mBtnSend) {
            // While muted, a send click does nothing and the typed text stays in the box;
            // otherwise the current text is sent as is and the box is cleared.
            if (!estoppelFlag) {
                val content = mEtContent.text.toString()
                sendTextMsg(content)
                mEtContent.setText("")
            }
        } else if (view === mRlPhoto) {
            LogUtil.e("点击图片")

            // Picking a photo is not gated by mute. Only the first selected path is sent, and the
            // bottom panel is hidden before the message is added.
            ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                override fun onSelected(data: MutableList<String>) {
                    LogUtil.e("选择了$data")
                    val image = data[0]
                    LogUtil.e("选择的图片路径：$image")
                    mRlBottomLayout.visibility = View.GONE
                    sendImageMessage(image)
                }

                override fun onCancel() {}
            })
        } else if (view === mIvAdd) {
            LogUtil.e("点击添加图片")
            if (!estoppelFlag) {
                mRlBottomLayout.visibility = View.VISIBLE
            }
        } else if (view === estoppelView) {
            LogUtil.e("点击一键禁言")
            // Each click flips the mute state and its label, for example from not muted to muted,
            // and then mirrors the new state into estoppelFlag.
            if (isEstoppel) {
                isEstoppel = false
                estoppelView.text = "一键禁言"
            } else {
                isEstoppel = true
                estoppelView.text = "取消禁言"
            }
            estoppelFlag = isEstoppel
        }

    }

    /**
     * 禁言标识
     */
    private var estoppelFlag = false

    /**
     * 发送文本消息
     */
    private fun sendTextMsg(sendText: String) {
        val baseSendMessage = getBaseSendMessage(MsgType.TEXT)
        val messageBody = TextMsgBody()
        messageBody.setMessage(sendText)
        // Outgoing text uses type 0 and carries the avatar; incoming text built in updateRcvMsg
        // uses type 1 and has no avatar.
        messageBody.setType(0)
        messageBody.setAvatar(avatarPath)
        baseSendMessage.body = messageBody
        LogUtil.e("添加文本数据：$baseSendMessage")
        mAdapter!!.addData(baseSendMessage)
        LogUtil.e("发送数据")
        sendMsgData(sendText, baseSendMessage)//发送消息
    }

    /**
     * 发送图片消息
     */
    private fun sendImageMessage(imagePath: String) {
        val baseSendMessage = getBaseSendMessage(MsgType.IMAGE)
        val messageBody = ImageMsgBody()
        messageBody.thumbUrl = imagePath
        baseSendMessage.body = messageBody
        mAdapter!!.addData(baseSendMessage)
        // The image is marked SENT right away, before the request, and marked again by sendMsgData
        // on success. The local file path is what gets posted as the text field.
        updateMsg(baseSendMessage)
        sendMsgData(imagePath, baseSendMessage)//发送消息
    }

    /**
     * 返回当前是否沉浸式状态栏
     */
    override fun isStatusBarEnabled(): Boolean {
        // 使用沉浸式
        return !super.isStatusBarEnabled()
    }

    /**
     * 发送消息
     */
    private fun sendMsgData(content: String, message: Message) {
        // The member id comes from the stored uid and becomes an empty string when that lookup
        // returns null.
        val uid = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = uid ?: ""
        params["text"] = content
        BackstageServiceCreator.create(SolnoNexApi::class.java).sendTalk(params).enqueue(object : Callback<BaseResponseBean> {
            override fun onResponse(call: Call<BaseResponseBean>, response: Response<BaseResponseBean>) {
                // Only HTTP 200 is handled; any other code leaves the message in SENDING.
                if (response.code() == 200) {
                    var data = response.body()!!.data
                    LogUtil.e("消息发送成功: $data")
                    updateMsg(message)
                    // Non-empty reply data is shown as a new incoming text message below the sent
                    // one.
                    if(data.toString().isNotEmpty()){
                        updateRcvMsg(data.toString())
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponseBean>, t: Throwable) {
                // A failure is only logged, so the message stays in SENDING.
                LogUtil.e("消息发送失败！：$t")
            }
        })
    }


    /**
     * 定时任务
     */
    private var count = 0
    private fun taskTimer() {
        LogUtil.e("开始进入定时方法")
        // The task runs on the Timer's background thread, so adapter work is posted with
        // runOnUiThread. At 500 ms, count is 0, so it becomes 1 and a new timer is scheduled; at
        // about 1000 ms, count is 1, so the canned string is inserted and nothing is rescheduled.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                LogUtil.e("定时结束: $count" +" 数据大小：${taskList.size}")
                if (count == 0) {
                    runOnUiThread {
                    }
                    count++
                    //开启递归定时
                    taskTimer()
                }else if( count == 1){
                    runOnUiThread {
                        val message = getString(R.string.common_message_2)
                        upSendMessage(message)
                    }
                }

            }
        }, 500)
    }

    private var classId = 0
    private var taskList: MutableList<TaskListData> = ArrayList<TaskListData>()
    private fun talkListData(){
        val uid = MMKVUtils.getString("uid", "")
        val params: MutableMap<String, Any> = HashMap()
        params["member_id"] = uid ?: ""
        BackstageServiceCreator.create(SolnoNexApi::class.java).talkList(params).enqueue(object : Callback<TaskListBean> {
            override fun onResponse(call: Call<TaskListBean>, response: Response<TaskListBean>) {
                if (response.code() == 200) {
                    var data = response.body()!!.data
                    LogUtil.e("常用语数据: $data")
                    taskList = data.toMutableList()
                    if(taskList.size  > 0){
                        taskTimer()
                    }
                }
            }

            override fun onFailure(call: Call<TaskListBean>, t: Throwable) {
                LogUtil.e("消息发送失败！：$t")
            }
        })
    }




    /**
     * 更新消息发送状态及收到的消息
     */
    private fun updateMsg(message: Message) {
        // The list scrolls to the last item before the search. The loop keeps the last uuid match,
        // and if nothing matches, position stays 0, so item 0 is refreshed.
        mRvChat.scrollToPosition(mAdapter!!.itemCount - 1)
        message.sentStatus = MsgSendStatus.SENT
        var position = 0
        for (i in 0 until mAdapter!!.getData().size){
            val msg = mAdapter!!.getData()[i]
            if(message.uuid.equals(msg.uuid, false)){
                position = i
            }
        }
        mAdapter!!.notifyItemChanged(position)
    }

    /**
     * 更新收到的消息
     */
    private fun updateRcvMsg(message: String) {
        // The reply text becomes an incoming message appended at the end, then goes through
        // updateMsg, which marks it SENT and scrolls the list.
        val baseSendMessage = getBaseReceiveMessage(MsgType.TEXT)
        val messageBody = TextMsgBody()
        messageBody.setMessage(message)
        messageBody.setType(1)
        baseSendMessage.body = messageBody
        mAdapter!!.addData(baseSendMessage)
        updateMsg(baseSendMessage)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the default EventBus when it is destroyed.
        EventBus.getDefault().unregister(this)
    }


}
